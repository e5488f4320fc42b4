/*
 * Checks the gift screens inside a bare FragmentActivity: the info dialog's text and its two ways
 * of closing, the invite list's state icons and claim clicks, the like list's icon for an
 * unfinished gift, and the share page's web view. Rows are built straight from each list's
 * adapter.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.facebook.ui.model.GiftItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftScreensTest {

    /** Records the index of the last gift click from either list. */
    public static class Host extends FragmentActivity
            implements InviteGiftFragment.InviteGiftClickListener, LikeGiftFragment.LikeGiftClickListener {
        /**
         * -1 until a gift is clicked.
         */
        int clickedIndex = -1;

        @Override
        public void onGiftClick(View v, int index) {
            clickedIndex = index;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so fragments can be added.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private <T extends Fragment> T add(T fragment) {
        // commitNow attaches the fragment and creates its view before returning, so requireView
        // works at once.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static View row(Fragment fragment, int listId, int position) {
        ListView listView = fragment.requireView().findViewById(listId);
        // A new row built with no recycled view, so it reflects the gifts added so far.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static ImageView action(View row) {
        return row.findViewById(R.id.hw_item_action);
    }

    private static int drawableRes(ImageView view) {
        // The resource id the drawable was loaded from, so icons compare as ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void infoDialogShowsMessageAndClosesOnTouchOrMessage() {
        InfoDialogFragment dialog = InfoDialogFragment.newInstance("Gift sent");
        boolean[] dismissed = {false};
        dialog.setDismissListener(d -> dismissed[0] = true);
        dialog.showNow(host.getSupportFragmentManager(), "info");
        View root = dialog.requireView();
        TextView content = root.findViewById(R.id.hw_dialog_fragment_content);
        assertEquals("Gift sent", content.getText().toString());

        // A touch anywhere on the root closes the dialog; the dismissal is posted, so the looper
        // runs before the check.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("info"));
        assertTrue(dismissed[0]);

        InfoDialogFragment second = InfoDialogFragment.newInstance("Later");
        second.showNow(host.getSupportFragmentManager(), "later");
        // Any message sent to dismissHandler closes the dialog as well.
        second.dismissHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("later"));
    }

    @Test
    public void inviteListShowsStateIconsAndReportsClaimClicks() {
        InviteGiftFragment fragment = add(InviteGiftFragment.newInstance());
        // One gift per state: claimed, ready to claim, and in progress.
        fragment.addGift(new GiftItem("Claimed", "Invite 3", 3, 3, true, false, false));
        fragment.addGift(new GiftItem("Claimable", "Invite 3", 3, 3, false, true, false));
        fragment.addGift(new GiftItem("Unfinished", "Invite 3", 1, 3, false, false, false));
        int list = R.id.hw_list_view_invert_gift;

        assertEquals(R.drawable.hw_gift_claimed, drawableRes(action(row(fragment, list, 0))));
        ImageView claim = action(row(fragment, list, 1));
        assertEquals(R.drawable.hw_btn_claim_selector, drawableRes(claim));
        View unfinished = row(fragment, list, 2);
        // A gift neither claimed nor claimable hides its action in this list, and its progress
        // reads 1 of 3.
        assertEquals(View.GONE, action(unfinished).getVisibility());
        TextView progress = unfinished.findViewById(R.id.hw_item_progress);
        assertEquals("1/3", progress.getText().toString());

        // Clicking the claim icon reports the row's position to the host.
        claim.performClick();
        assertEquals(1, host.clickedIndex);
    }

    @Test
    public void likeListGivesUnfinishedGiftTheUnfinishedIcon() {
        LikeGiftFragment fragment = add(LikeGiftFragment.newInstance());
        // The same state in the like list shows an icon instead of hiding it.
        fragment.addGift(new GiftItem("Like us", "Like the page", 0, 0, false, false, false));

        assertEquals(R.drawable.hw_unfini, drawableRes(action(row(fragment, R.id.hw_list_view_like_gift, 0))));
    }

    @Test
    public void shareLoadsUrlInWebView() {
        ShareGiftFragment fragment = add(ShareGiftFragment.newInstance());
        // Loading a URL makes the web view visible.
        fragment.loadUrl("https://example.com/share");

        WebView webView = fragment.requireView().findViewById(R.id.hw_webview);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://example.com/share", shadowOf(webView).getLastLoadedUrl());
    }
}
