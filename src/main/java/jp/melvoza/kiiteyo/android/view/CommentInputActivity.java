/*
 * Comment editor opened for a result. It starts from the COMMENT extra and shows a live character
 * count. On finish it returns the text under COMMENT with RESULT_OK, unless the text contains an
 * NG word, in which case it shows an alert and stays open. Closing finishes with no result data.
 */
package jp.melvoza.kiiteyo.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.util.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.comment_input)
public class CommentInputActivity extends BaseActivity {

	private final static Logger log = new Logger(CommentInputActivity.class);

	/**
	 * Text passed by the caller; it is null when there was no earlier comment.
	 */
	@Extra("COMMENT")
	String beforeText;

    @ViewById
    ImageView closeButton;

    @ViewById
    ImageView finishButton;

    @ViewById
    EditText inputEditText;

	@ViewById
	TextView countText;


    @AfterViews
    void initView() {

        if(beforeText != null) {
            inputEditText.setText(beforeText);
            // The count is set here because the watcher is added afterwards and does not see this
            // first setText.
            countText.setText(String.valueOf(beforeText.length()));
        }

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is the length() of the text, and no maximum is enforced here.
                countText.setText(String.valueOf(s.length()));
            }
        });
    }

	@Click
	void finishButtonClicked() {
        String text = inputEditText.getText().toString();
        if(ngWordCheck(text)) {
            Intent data = new Intent();

            Bundle bundle = new Bundle();
            bundle.putString("COMMENT", text);

            data.putExtras(bundle);

            setResult(RESULT_OK, data);
            this.finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", "禁止ワードが入力されています。");
            showDialog(DIALOG_ALERT, bundle);
        }
    }

	@Click
	void closeButtonClicked() {
		this.finish();
	}

	/**
	 * Returns false as soon as any entry of KiiteyoConst.NG_WORD appears anywhere in the comment
	 * as a case-sensitive substring, and true when none does.
	 */
	private boolean ngWordCheck(String comment) {
		for(String ng : KiiteyoConst.NG_WORD) {
            if(comment.indexOf(ng) != -1) {
                return false;
            }
        }
        return true;
	}
}
