/*
 * Shows a transparent dialog without a title that holds one text message and closes when its root
 * view is touched or when its handler gets any message. The text goes from newInstance into the
 * argument bundle, is read back in onCreate, and is put into the text view in onActivityCreated.
 * That last step needs the root view that onCreateView inflated. A listener set through
 * setDismissListener is called after the base dismissal handling.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrora.android.sdk.R;

import java.lang.ref.WeakReference;

public class InfoDialogFragment extends DialogFragment {
    private TextView textView;

    private String content;
    private View rootView;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * The text goes in the arguments bundle rather than a field, so it is still there if the
     * framework recreates the fragment.
     */
    public static InfoDialogFragment newInstance(String message) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("content", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.QGTransparent);
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_dialog_fragment_info, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so rootView is set; if no arguments were given, content is
        // null and the text stays empty.
        textView = rootView.findViewById(R.id.hw_dialog_fragment_content);
        textView.setText(content);
        setupTouchDismiss();
    }

    public void setupTouchDismiss() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the first touch event closes the dialog
                // and nothing beneath it receives the touch.
                dismiss();
                return true;
            }
        });
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; it gets the same dialog object the framework passed in.
        if (this.dismissListener == null) return;
        this.dismissListener.onDismiss(dialog);
    }

    // Dismisses the dialog on any message, holding it only weakly.
    public static class DismissHandler extends Handler {

        WeakReference<InfoDialogFragment> fragmentRef;

        public DismissHandler(InfoDialogFragment infoDialogFragment) {
            fragmentRef = new WeakReference<>(infoDialogFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            InfoDialogFragment dialogFragment = fragmentRef.get();
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment. Any message, delayed or not, closes the dialog through dismissAllowingStateLoss,
     * which also works after the state is saved.
     */
    public final DismissHandler dismissHandler = new DismissHandler(this);
}
