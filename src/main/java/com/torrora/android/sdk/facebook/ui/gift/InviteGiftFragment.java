/*
 * Lists invite rewards in a ListView and passes taps on an item to the host activity. The adapter
 * is created in onActivityCreated, so addGift and clearGifts only work after that point. Each
 * GiftItem becomes an InviteGiftItem with its title, its description, a fixed mail icon, a state
 * icon, and the invite progress and target. onAttach takes the host as the click listener and
 * onDetach drops it, so taps after detaching do nothing.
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
import com.torrora.android.sdk.facebook.adapter.InviteGiftAdapter;
import com.torrora.android.sdk.facebook.ui.model.GiftItem;
import com.torrora.android.sdk.facebook.ui.listitem.InviteGiftItem;

public class InviteGiftFragment extends BaseFragment {

    public static InviteGiftFragment newInstance() {

        Bundle args = new Bundle();

        InviteGiftFragment fragment = new InviteGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private ListView listView;
    private InviteGiftAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_invite_gift, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView comes from onCreateView, which runs before this callback.
        initList(rootView);
    }

    private void initList(View view) {
        listView = view.findViewById(R.id.hw_list_view_invert_gift);
        listView.setVisibility(View.VISIBLE);
        adapter = new InviteGiftAdapter(getContext());
        adapter.setOnItemClickListener(new InviteGiftAdapter.OnInviteItemClickListener() {
            @Override
            public void onItemClick(int index, View view, InviteGiftAdapter.InviteGiftHolder holder) {
                // The listener is null between onDetach and the next onAttach. The index is the
                // list position that the adapter reports.
                if (listener != null) {
                    listener.onGiftClick(view, index);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    public void addGift(GiftItem item) {
        adapter.addItem(toInviteItem(item));
    }

    private InviteGiftItem toInviteItem(GiftItem item) {
        Log.d("InviteGiftFragment", item.getInviteInfo());
        return new InviteGiftItem(item.getTitle(), item.getDescription(),
                R.drawable.hw_ico_read_mail, resolveIcon(item),
                item.getInviteProgress(), item.getInviteTarget());
    }

    /**
     * Claimed is checked first, so an item that is both claimed and claimable shows the claimed
     * icon. Returning null means the item gets no state icon.
     */
    private Integer resolveIcon(GiftItem item) {
        if (item.isClaimed()) {
            return R.drawable.hw_gift_claimed;
        } else if (item.isInviteClaimable()) {
            return R.drawable.hw_btn_claim_selector;
        } else {
            return null;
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

    public interface InviteGiftClickListener {
        void onGiftClick(View v, int index);
    }
    private InviteGiftClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement InviteGiftClickListener; otherwise this cast throws
        // ClassCastException during attach.
        this.listener = (InviteGiftClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
