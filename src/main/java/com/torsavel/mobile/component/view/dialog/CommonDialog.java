/*
 * Builds a dialog from a fixed layout with a title, a message and cancel and OK buttons. The
 * constructor inflates the layout and binds its views, so the setters can reach them before
 * display. Title and button texts are kept in fields and pushed into the views by show(), while
 * the message is also set at once. onCreate sets the content view and picks the window width,
 * either the fixed value or 45% of the screen with a 300dp floor. Both buttons close the dialog
 * unless the caller replaces their listener.
 */
package com.torsavel.mobile.component.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavel.mobile.R;

public class CommonDialog extends BaseDialog implements OnClickListener {

    /**
     * Field initializers run after the BaseDialog constructor returns, so the window already
     * exists here.
     */
    WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
    Display display = this.getWindow().getWindowManager().getDefaultDisplay();

    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView okView;
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private Context context;
    /**
     * -1 means no fixed width, which lets onCreate compute one.
     */
    private int fixedWidth = -1;
    private View contentView;

    @Override
    public void onClick(View v) {
        // Both buttons go through BaseDialog.dismiss, which hides the soft keyboard first.
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            super.dismiss();
        } else if (id == R.id.dialog_ok) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        if (fixedWidth == -1) {
            // For a 1080-pixel display at density 3, 45% gives 486 and the floor is 300*3+0.5 =
            // 900.5, cast to 900, so the width becomes 900.
            int width = (int) (display.getWidth() * 0.45); // 设置dialog宽度为屏幕的45%
            int minWidth = (int) (CommonDialog.this.context.getResources().getDisplayMetrics().density * 300 + 0.5f);
            layoutParams.width = width > minWidth ? width : minWidth;
        } else {
            layoutParams.width = fixedWidth;
        }
    }

    @Override
    public void show() {
        titleView.setText(title == null ? "" : title);
        messageView.setText(message == null ? "" : message);

        // A null title or message hides its view rather than showing an empty line.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Without a custom text, the button keeps the label from the layout.
        cancelView.setText(cancelText == null ? cancelView.getText() : cancelText);
        okView.setText(okText == null ? okView.getText() : okText);
        messageView.requestLayout();

        super.show();
    }

    public CommonDialog(Context context) {
        this(context, R.style.dialogTheme);

        this.context = context;
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        contentView = View.inflate(context, R.layout.dialog_common_layout, null);
        bindViews(contentView);
        setCanceledOnTouchOutside(false);
    }

    private void bindViews(View convertView) {
        titleView = (TextView) convertView.findViewById(R.id.dialog_title);
        messageView = (TextView) convertView.findViewById(R.id.dialog_message);
        View view = convertView.findViewById(R.id.body_bottom_divider);
        LinearLayout btnLay = (LinearLayout) convertView.findViewById(R.id.ll_btn_container);
        cancelView = (TextView) convertView.findViewById(R.id.dialog_cancel);
        okView = (TextView) convertView.findViewById(R.id.dialog_ok);
        LinearLayout subView = (LinearLayout) convertView.findViewById(R.id.subview);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    public void setCancelText(int resId) {
        this.cancelText = context.getText(resId);
    }

    /**
     * Replaces this dialog's own click handler, so the cancel button no longer dismisses unless
     * the new listener does so.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setMessage(String message) {
        this.message = message;
        messageView.setText(message == null ? "" : message);
    }

    @Override
    public void setTitle(int resId) {
        this.title = context.getText(resId);
    }

    public void setOkText(int resId) {
        this.okText = context.getText(resId);
    }

    public void setOkListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
