package com.ellaza.meldeza.launcher.view.userpage.help;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

/**
 * A short notice: an icon and a line of text, e.g. when loading the campaigns failed.
 */
public class FeedBackDialog extends Dialog {

    private ImageView mImg;
    private TextView mTip;
    private int mType;

    public FeedBackDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_feedback);
        mImg = (ImageView) findViewById(R.id.feedback_img);
        mTip = (TextView) findViewById(R.id.feedback_tip);
    }

    /** Sets the notice's type and text. */
    public void setTip(int type, String tip) {
        mType = type;
        mTip.setText(tip);
    }

    public void setImg(int resId) {
        mImg.setImageResource(resId);
    }
}
