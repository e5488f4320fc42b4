/*
 * Shows like rewards in a ListView and passes item taps to the hosting activity through
 * LikeGiftClickListener. onCreateView inflates the layout, and onActivityCreated builds the
 * adapter and binds it. Gifts can therefore be added or cleared only after that. Each GiftItem
 * becomes a LikeGiftItem with a fixed like icon and a state icon. The listener is held from
 * onAttach to onDetach.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.facebook.adapter.LikeGiftAdapter;
import com.torrora.android.sdk.facebook.ui.model.GiftItem;
import com.torrora.android.sdk.facebook.ui.listitem.LikeGiftItem;

public class LikeGiftFragment extends BaseFragment {


    public interface LikeGiftClickListener {
        void onGiftClick(View v, int index);
    }

    public static LikeGiftFragment newInstance() {

        Bundle args = new Bundle();

        LikeGiftFragment fragment = new LikeGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private ListView listView;
    private LikeGiftAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_like_gift, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter does not exist before this call, so addGift or clearGifts called earlier
        // would find it unset.
        initList(rootView);
    }

    private void initList(View view) {
        listView = view.findViewById(R.id.hw_list_view_like_gift);
        listView.setVisibility(View.VISIBLE);
        adapter = new LikeGiftAdapter(getContext());
        adapter.setOnItemClickListener(new LikeGiftAdapter.OnLikeItemClickListener() {
            @Override
            public void onItemClick(int index, View view, LikeGiftAdapter.LikeGiftHolder holder) {
                // The null check covers taps that arrive after onDetach has cleared the listener.
                if (listener != null) {
                    listener.onGiftClick(view, index);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    public void addGift(GiftItem item) {
        adapter.addItem(toLikeItem(item));
    }

    private LikeGiftItem toLikeItem(GiftItem item) {
        Log.d("LikeGiftFragment", item.getLikeInfo());
        return new LikeGiftItem(item.getTitle(), item.getDescription(),
                R.drawable.hw_like_gift, resolveIcon(item));
    }

    /**
     * An item always gets an icon here. Claimed wins over claimable, and an item that is neither
     * gets the unfinished icon; for example, claimed=false with likeClaimable=true gives the claim
     * button selector.
     */
    private Integer resolveIcon(GiftItem item) {
        if (item.isClaimed()) {
            return R.drawable.hw_gift_claimed;
        } else if (item.isLikeClaimable()) {
            return R.drawable.hw_btn_claim_selector;
        } else {
            return R.drawable.hw_unfini;
        }
    }

    public void clearGifts() {
        adapter.clear();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context has to implement LikeGiftClickListener, or this cast throws
        // ClassCastException.
        this.listener = (LikeGiftClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    private LikeGiftClickListener listener;
}
