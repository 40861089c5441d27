/*
 * A dialog whose title, message, button labels or custom view are set through public fields before
 * it is first shown. onCreate inflates the layout, lets subclasses fill fields in onPrepare,
 * applies the fields and sizes the window. A button click dismisses the dialog and then calls
 * onNegative or onPositive, which subclasses override.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.storage.ResourceUtils;
import app.storage.ScreenMetrics;

import app.util.Utils;

import com.melnovia.bitcleaner.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * These fields are read only in onCreate, which runs on the first show, so later changes don't
     * reach the views. A null title keeps the layout's own text.
     */
    public String title = null;
    public String message = null;
    public String negativeLabel = null;
    public String positiveLabel = null;
    public View customView = null;
    public Activity activity;

    public MessageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before either callback runs, so a callback that shows the next
        // dialog doesn't stack it over this one.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_false:
                onNegative();
                break;
            case R.id.btn_true:
                onPositive();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_v2);
        getWindow().setBackgroundDrawableResource(R.drawable.white_rounded_card);
        getWindow().setDimAmount(0.5f);
        findViewById(R.id.dia_base).setElevation(ResourceUtils.getDimensionSize(R.dimen.dialog_elevation));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) getWindow().setClipToOutline(false);

        // Runs before any field is applied, so an override can still set message or labels here.
        onPrepare();

        if (title != null)
            ((TextView) findViewById(R.id.dia_title)).setText(title);

        // A custom view replaces the text body. Without one, an empty message hides the body, and
        // any other message is rendered as HTML.
        if (customView == null) {
            if (Utils.isEmpty(message))
                Utils.hide(getWindow().findViewById(R.id.body));
            else
                ((TextView) findViewById(R.id.body)).setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
        } else {
            Utils.hide(getWindow().findViewById(R.id.body));
            ((ViewGroup) findViewById(R.id.dia_contents)).addView(customView);
        }


        // A null label removes its button from the layout, so a dialog can have one button or
        // none.
        Button btnTrue = findViewById(R.id.btn_true);
        if (positiveLabel == null)
            ((ViewGroup) btnTrue.getParent()).removeView(btnTrue);
        else {
            btnTrue.setText(positiveLabel);
            btnTrue.setOnClickListener(this);
        }

        Button btnFalse = findViewById(R.id.btn_false);
        if (negativeLabel == null)
            ((ViewGroup) btnFalse.getParent()).removeView(btnFalse);
        else {
            btnFalse.setText(negativeLabel);
            btnFalse.setOnClickListener(this);
        }


        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: on a 1080 px wide screen the dialog is 918 px wide, then capped at
        // dialog_max_width if that is smaller.
        params.width = (int) Math.round(ScreenMetrics.displayMetrics.widthPixels * 0.85);
        int maxWidth = ResourceUtils.getDimensionSize(R.dimen.dialog_max_width);
        if (params.width >= maxWidth)
            params.width = maxWidth;

        getWindow().setAttributes(params);


        View contentsBase = getWindow().findViewById(R.id.dia_contents_base);
        int maxHeight = (int) Math.round(ScreenMetrics.displayMetrics.heightPixels * 0.5);

        ViewGroup.LayoutParams cParams = contentsBase.getLayoutParams();

        // The contents are measured at the dialog's width, less its side padding, and without a
        // height limit to get their natural height. If that exceeds half the screen (1000 px on a
        // 2000 px screen), the contents area is capped to it.
        View base = findViewById(R.id.dia_base);
        int contentsWidth = params.width - base.getPaddingLeft() - base.getPaddingRight();
        contentsBase.measure(View.MeasureSpec.makeMeasureSpec(contentsWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (contentsBase.getMeasuredHeight() > maxHeight)
            cParams.height = maxHeight;
        contentsBase.setLayoutParams(cParams);

    }

    public void onPrepare() {

    }


    public void onNegative() {
    }

    public void onPositive() {
    }


    @Override
    public void show() {
        super.show();
    }
}
