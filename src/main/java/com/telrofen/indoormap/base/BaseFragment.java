/*
 * Fragment counterpart of the activity title-bar base. Each update method finds a title view
 * inside the view the caller passes, shows it, fills it and attaches one shared click listener.
 * The listener routes clicks by view id to four hooks that do nothing here, so subclasses override
 * only those they need. Because lookup goes through the given view, callers must pass a root that
 * contains the title bar.
 */
package com.telrofen.indoormap.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.ui.base.IBaseTitle;
import com.telrofen.indoormap.R;

public class BaseFragment extends Fragment implements IBaseTitle {
    
    /**
     * Only views passed through an update method get this listener, so title views that were never
     * configured never reach a hook.
     */
    private  View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.title_imagebutton_left) {
                onLeftImageViewClicked(v);
            } else if (v.getId() == R.id.title_imagebutton_right) {
                onRightImageViewClicked(v);
            } else if (v.getId() == R.id.title_textview_left) {
                onLeftTextViewClicked(v);
            } else if (v.getId() == R.id.title_textview_right) {
                onRightTextViewClicked(v);
            }
        }
    };

    protected void updateTitle(View view, final String title) {
        TextView ibview = (TextView) view.findViewById(R.id.title_textview_title);
        ibview.setText(title);
    }

    /**
     * The view is shown on each call; until then it keeps whatever visibility the layout gave it.
     */
    protected void updateLeftImageView(View view, final int id) {
        ImageView imgBtn = (ImageView) view.findViewById(R.id.title_imagebutton_left);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setImageResource(id);
        imgBtn.setOnClickListener(mOnClickListener);
    }

    protected void updateRightImageView(View view, final int id) {
        ImageView imgBtn = (ImageView) view.findViewById(R.id.title_imagebutton_right);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setImageResource(id);
        imgBtn.setOnClickListener(mOnClickListener);
    }

    protected void updateLeftTextView(View view, final String content) {
        TextView imgBtn = (TextView) view.findViewById(R.id.title_textview_left);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setText(content);
        imgBtn.setOnClickListener(mOnClickListener);
    }

    protected void updateRightTextView(View view, final String content) {
        TextView imgBtn = (TextView) view.findViewById(R.id.title_textview_right);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setText(content);
        imgBtn.setOnClickListener(mOnClickListener);
    }


    @Override
    public void onLeftImageViewClicked(View v) {

    }

    @Override
    public void onRightImageViewClicked(View v) {
    }

    @Override
    public void onLeftTextViewClicked(View v) {

    }

    @Override
    public void onRightTextViewClicked(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
