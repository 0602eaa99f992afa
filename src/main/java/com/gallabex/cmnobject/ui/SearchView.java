/*
 * A search box built from an inflated layout holding an icon, an EditText and a clear button,
 * configured from XML attributes. The constructor copies the styled attributes into fields, then
 * initView inflates the layout, wires the clear button and focus listener, and initData applies
 * the stored attributes before the layout is added. Each text change toggles the clear button and
 * is passed to SearchData; with the search IME action enabled, pressing search passes the text to
 * EditorActionListener.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.Util;

/**
 * 描   述: 使用方法
 * ----------------------------------------
 * | [图标]   |   [输入框]    |  [清除按钮]   |
 * --------------------------------------
 */
public class SearchView extends RelativeLayout implements View.OnClickListener {

    private EditText mEtInput;
    private ImageView mImDel;
    private String mInputTypeString = "";
    private int mInputHintId;
    private ImageView mImDrawableLeft;
    private RelativeLayout mRlSearch;
    private int mInputMaxLength = 0;
    /**
     * Holds a dimension resource id, not a size; initData resolves it.
     */
    private int mEditTextSize;
    private int mEditTextHintColor;
    private int mEditTextColor;
    /**
     * mInputPaddingLeft, mInputPaddingTop and mInputPaddingBottom hold dimension resource ids that
     * initData resolves to pixels.
     */
    private int mInputPaddingLeft;
    private int mDrawableLeftId;
    private String mImeOptions;
    private SearchData mSearchData;
    private EditorActionListener mEditorActionListener;
    private int mInputBackgroud;
    private int mInputPaddingTop;
    private int mInputPaddingBottom;
    private View view;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.searchView);
        // Every attribute read with getResourceId defaults to -1, which initData treats as "not
        // set" through its > 0 checks.
        mInputBackgroud = typedArray.getResourceId(R.styleable.searchView_search_background, -1);
        mInputHintId = typedArray.getResourceId(R.styleable.searchView_search_hint, -1);
        mEditTextSize = typedArray.getResourceId(R.styleable.searchView_search_size,-1);
        mEditTextHintColor = typedArray.getResourceId(R.styleable.searchView_search_hintColor,-1);
        mInputTypeString = typedArray.getString(R.styleable.searchView_search_inputType);
        // Plain integer rather than a resource id; -1 leaves the input without a length filter.
        mInputMaxLength = typedArray.getInt(R.styleable.searchView_search_maxLength, -1);
        mEditTextColor = typedArray.getResourceId(R.styleable.searchView_search_textColor,-1);
        mInputPaddingLeft = typedArray.getResourceId(R.styleable.searchView_search_paddingLeft,-1);
        mDrawableLeftId = typedArray.getResourceId(R.styleable.searchView_search_DrawableLeft,-1);
        mImeOptions = typedArray.getString(R.styleable.searchView_search_imeOptions);
        mInputPaddingTop = typedArray.getResourceId(R.styleable.searchView_search_paddingTop,-1);
        mInputPaddingBottom = typedArray.getResourceId(R.styleable.searchView_search_paddingBottom,-1);
        // Recycled before initView; all values needed later have already been copied into fields.
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        // 新建一个可以添加属性的 EditText
        view = LayoutInflater.from(context).inflate(R.layout.edittext_has_del,null);
        mRlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mImDrawableLeft = (ImageView) view.findViewById(R.id.im_drawableLeft);
        mEtInput = (EditText) view.findViewById(R.id.et_input);
        mImDel = (ImageView) view.findViewById(R.id.im_del);
        //注册删除事件
        mImDel.setOnClickListener(this);
        // The clear button shows only while the field has focus and text; losing focus always
        // hides it.
        mEtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mEtInput.getText().length() > 0){
                        //获得焦点并且内容不为空,显示删除按钮
                        mImDel.setVisibility(View.VISIBLE);
                    } else {
                        //获得焦点但是内容为空,隐藏删除按钮
                        mImDel.setVisibility(View.GONE );
                    }
                } else {
                    //没有获得焦点,隐藏删除按钮
                    mImDel.setVisibility(View.GONE );
                }
            }
        });
        // initData runs before addView, so every attribute is applied before the layout joins this
        // view.
        initData(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    private void initData(final Context context) {
        if (mInputBackgroud > 0){
            mRlSearch.setBackgroundResource(mInputBackgroud);
        }

        if (mInputHintId > 0) {
            // 设置提示文字
            mEtInput.setHint(mInputHintId);
        }

        if (mEditTextSize > 0) {
            float dimension = context.getResources().getDimension(mEditTextSize);
            // getDimension returns pixels while setTextSize(float) expects sp, hence the
            // conversion through Util.px2sp.
            int textSize = Util.px2sp(context, dimension);
            mEtInput.setTextSize(textSize);
        }

        if (mEditTextHintColor > 0){
            mEtInput.setHintTextColor(context.getResources().getColor(mEditTextHintColor));
        }

        // 设置输入类型,这里做了限制
        if (!TextUtils.isEmpty(mInputTypeString)) {
            // Only "number" and "textPassword" change the input type; any other string keeps the
            // layout's default.
            if (mInputTypeString.equals("number")) {
                // 只能输入数字
                mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (mInputTypeString.equals("textPassword")) {
                // 密码输入
                mEtInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (mInputMaxLength > 0) {
            // 限制输入内容的长度
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    mInputMaxLength)});
        }

        if (mEditTextColor > 0) {
            mEtInput.setTextColor(context.getResources().getColor(mEditTextColor));
        }

        // Padding goes on the inflated root, not on the EditText; right padding is always 0.
        view.setPadding(context.getResources().getDimensionPixelSize(mInputPaddingLeft)
                ,context.getResources().getDimensionPixelSize(mInputPaddingTop)
                ,0,context.getResources().getDimensionPixelSize(mInputPaddingBottom));

        if (mDrawableLeftId > 0) {
            mImDrawableLeft.setBackgroundResource(mDrawableLeftId);
        }

        mEtInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // Visibility follows the text, so typing shows the button and clearing hides it
                // even without a focus change.
                if (!TextUtils.isEmpty(s) && s.length() > 0){
                    mImDel.setVisibility(VISIBLE);
                }else {
                    mImDel.setVisibility(GONE);
                }

                if (mSearchData != null){
                    // Called on every change, including the empty string produced by the clear
                    // button.
                    mSearchData.searchData(s.toString());
                }
            }
        });

        // Only "actionSearch" turns on single-line input and the search key; other values add no
        // editor listener.
        if (!TextUtils.isEmpty(mImeOptions) && mImeOptions.equals("actionSearch")) {
            // 设置为 actionSearch
            mEtInput.setSingleLine();
            mEtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (mEditorActionListener != null) {
                            LogUtil.logI(v.getText().toString());
                            mEditorActionListener.onEditorAction(v.getText().toString());
                        }
                        flag = true;
                    }
                    // Returns true only for the search action so the key is consumed; other
                    // actions fall through to default handling.
                    return flag;
                }
            });
        }
    }


    public void onClick(View v) {
        // 清除输入框内容
        if (v.getId() == R.id.im_del) {
            // Clearing triggers the TextWatcher, which hides this button and reports "" to
            // SearchData.
            mEtInput.setText("");
        }
    }

    /**
     * 返回输入框的内容
     *
     * @return
     */
    public String getText() {
        return mEtInput.getText().toString();
    }

    public void setSearchData(SearchData mSearchData) {
        this.mSearchData = mSearchData;
    }

    /**
     * 设置键盘事件
     *
     * @param editorActionListener
     */
    public void setEditorActionListener(EditorActionListener editorActionListener) {
        mEditorActionListener = editorActionListener;
    }
}
