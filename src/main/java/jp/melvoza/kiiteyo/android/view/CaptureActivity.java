/*
 * Screen that shows a captured image, lets the user switch between two temp-file images passed as
 * extras, crop with a TrimView overlay, add a comment and post the crop to the user's albums.
 * Fifty milliseconds after the views are injected, initView shows the bubble-on image and adds a
 * TrimView sized from captureView. Recording crops the displayed bitmap to the TrimView rectangle,
 * saves it and starts a chain of asynchronous calls: getMe, then getAlbumList, then Graph.api()
 * postPhotos to the all album, then addPhoto for the type album. Every failure and the final
 * success end in postResult. The comment round-trips through CommentInputActivity with request
 * code 10001 and is kept in inputText.
 */
package jp.melvoza.kiiteyo.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.graph.Graph;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClient;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClientListener;
import jp.melvoza.kiiteyo.android.component.TrimView;
import jp.melvoza.kiiteyo.android.dto.AlbumInfo;
import jp.melvoza.kiiteyo.android.dto.MiruchoInfo;
import jp.melvoza.kiiteyo.android.util.BitmapUtil;
import jp.melvoza.kiiteyo.android.util.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.capture)
public class CaptureActivity extends BaseActivity {

    /**
     * Extra keys for the two temp image file names. The on image is the one set up at start; when
     * it is null, the screen never creates a TrimView.
     */
    private static final String KEY_BUBBLE_ON = "KEY_BUBBLE_ON";

    private static final String KEY_BUBBLE_OFF = "KEY_BUBBLE_OFF";

    private final static Logger log = new Logger(CaptureActivity.class);

    @ViewById
    ImageView captureView;

    @ViewById
    ImageView closeButton;

    @ViewById
    ImageView switchButton;

    @ViewById
    ImageView albumButton;

    @ViewById
    ImageView recodeButton;

    @ViewById
    LinearLayout footerButtonLayout;

    @ViewById
    TextView commentTextView;

    @ViewById
    LinearLayout trimViewLinearLayout;

    /**
     * Created in initView's delayed task. It stays null when no on image was passed, and
     * recodeButtonClicked checks for that.
     */
    TrimView trimView;

    //コメント
    private String inputText;

    //画像パス
    private String pathPoto;

    //フォトID
    private String photoId;

    //アルバムオールID
    private String albumAllId;

    //アルバムタイプID
    private String albumTypeId;

    //ミルチョ情報
    private MiruchoInfo miruchoInfo;

    /**
     * Tracks which of the two images captureView shows; switchButtonClicked flips it.
     */
    private boolean isBubble;

    @Extra(KEY_BUBBLE_ON)
    String captureImageBubbleOn;

    @Extra(KEY_BUBBLE_OFF)
    String captureImageBubbleOff;

    /**
     * Returns a loading dialog with the SNS-post text and colour for every ID. DIALOG_ALERT shown
     * with a Bundle still goes through BaseActivity's Bundle overload, but any other ID ends up
     * here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // The superclass result is discarded, so none of BaseActivity's single-argument dialogs
        // appear on this screen; only side effects such as setting progressDialog remain, and
        // these are overwritten below.
        super.onCreateDialog(id);

        Dialog waitDialog = new Dialog(this, R.style.CustomeDialogTheme);
        waitDialog.setContentView(R.layout.loading_image);

        TextView loadingText = (TextView) waitDialog.findViewById(R.id.loading_message);
        loadingText.setText(R.string.loading_text_for_sns_post);
        loadingText.setTextColor(getResources().getColor(R.color.loading_text_for_sns_post));

        final ImageView loadingImage = (ImageView) waitDialog.findViewById(R.id.loadingImage);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);

        waitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadingImage.startAnimation(animation);
                progressDialog = (Dialog) dialog;
            }
        });

        // Set so BaseActivity.onPause can dismiss it; each show sets it again after a pause.
        progressDialog = waitDialog;

        return waitDialog;
    }

    /**
     * Replaces the stored intent so later getIntent calls, such as FOX.setUrlScheme in
     * BaseActivity.onResume, see the newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent is ignored, for example when the comment screen is closed
        // with its close button, which sets no result.
        if (data == null) {
            return;
        }

        Bundle extras = data.getExtras();

        switch (requestCode) {
            // 10001 is the request code that commentTextViewClicked uses.
            case 10001: {

                if (resultCode == RESULT_OK) {

                    // Only RESULT_OK results carry COMMENT. The trimmed text becomes both the text
                    // shown and the comment posted later.
                    inputText = extras.getString("COMMENT");

                    if (inputText != null) {
                        //空白はトリムする
                        inputText = inputText.trim();
                        commentTextView.setText(inputText);
                    }
                    else {
                        commentTextView.setText("");
                    }
                }

                break;
            }
        }

    }

    /**
     * Starts the generated CaptureActivity_ subclass, which performs the AndroidAnnotations
     * injection, and passes both file names as extras.
     */
    public static final void startCaptureActivity(Activity activity, String captureBubbleFile, String captureImageOff) {


        Intent intent = new Intent(activity, CaptureActivity_.class);

        intent.putExtra(KEY_BUBBLE_ON, captureBubbleFile);
        intent.putExtra(KEY_BUBBLE_OFF, captureImageOff);

        activity.startActivity(intent);
    }

    @AfterViews
    void initView() {

        if(captureImageBubbleOn != null) {

            isBubble = true;

            // The sizes are read after a 50 ms delay instead of directly in initView, where
            // captureView may not have been measured yet and would report zero. TrimView gets the
            // width, the height and their difference; for example, 720 by 1000 gives 280.
            callLater(new Runnable() {
                @Override
                public void run() {
                    // Clearing the container first keeps only one TrimView in it.
                    trimViewLinearLayout.removeAllViews();
                    int consWidth  = captureView.getWidth();
                    int consHeight = captureView.getHeight();

                    showMainImage(captureImageBubbleOn);

                    trimView = new TrimView(getApplicationContext());

                    trimView.sizeSet(consWidth, consHeight, consHeight - consWidth);
                    trimViewLinearLayout.addView(trimView);
                }
            }, 50);

        }
    }

    @Click
    void closeButtonClicked() {
        this.finish();
    }

    @Click
    void switchButtonClicked() {
        // Each switch reloads the other temp file through showMainImage with the same window. The
        // TrimView and its rectangle stay as they are.
        if(isBubble == true) {
            isBubble = false;

            // captureView上に画像をセット
            showMainImage(captureImageBubbleOff);

            switchButton.setImageResource(R.drawable.switch_button_off_selector);
        } else {
            isBubble = true;

            // captureView上に画像をセット
            showMainImage(captureImageBubbleOn);

            switchButton.setImageResource(R.drawable.switch_button_on_selector);
        }
    }

    @Click
    void albumButtonClicked() {
        Intent intent = new Intent(this, AlbumActivity_.class);
        intent.putExtra("MODE", "VIEW");
        startActivity(intent);
    }

    @Click
    void recodeButtonClicked() {
        // The crop box is set up 50 ms after start, and only with a bubble-on capture; until then
        // there is nothing to record.
        if (trimView == null) {
            return;
        }

        //CaptureBitmap作成
        ArrayList<Integer> trimData = trimView.getTrimData();
        // trimData is read as left, top, width and height, in that order.
        int left	= trimData.get(0);
        int top		= trimData.get(1);
        int width	= trimData.get(2);
        int height	= trimData.get(3);

        try {
            BitmapDrawable bmd = (BitmapDrawable) captureView.getDrawable();
            Bitmap bmOriginal = bmd.getBitmap();

            // Clamps the rectangle to the bitmap: a negative origin becomes 0, and an overrun is
            // cut at the edge. For example, left 600 and width 200 on a 720-wide bitmap give width
            // 120.
            if(left <=0) {
                left=0;
            }

            if(top <=0) {
                top=0;
            }

            if(width+left >= bmOriginal.getWidth()) {
                width = bmOriginal.getWidth() - left;
            }

            if(height+top >= bmOriginal.getHeight()) {
                height = bmOriginal.getHeight() - top;
            }

            // Any exception from here until postData returns is caught below and shows the generic
            // alert from showApiError.
            Bitmap captureBitmap = Bitmap.createBitmap(bmOriginal, left, top, width, height, null, true);

            String filePath = saveImage(captureBitmap);

            // A comment that was never set is posted as empty.
            if(inputText == null) {
                inputText = "";
            }

            postData(filePath, inputText);

        } catch(Exception e) {
            showApiError();
        }
	}

    @Click
    void commentTextViewClicked() {
        // The current comment is passed so the input screen starts from it; the result comes back
        // in onActivityResult with code 10001.
        Intent intent = new Intent(this, CommentInputActivity_.class);

        if (inputText != null) {
            intent.putExtra("COMMENT", inputText);
        }

        this.startActivityForResult(intent, 10001);
    }

    /**
     * Loads the temp image and cuts out a window the size of captureView, starting at x 0. The
     * source must be at least as wide and tall as that window, or createBitmap throws.
     */
    private void showMainImage(String imageFileName) {
        int consWidth  = captureView.getWidth();
        int consHeight = captureView.getHeight();
        // captureView上に画像をセット

        Bitmap captureBmp = BitmapUtil.getTmpFileImageBitmap(imageFileName);

        captureBmp.getWidth();
        int imageHeight= captureBmp.getHeight();

        // 縦方向は余白の2/3の位置から切り出す
        int consY = ((imageHeight - consHeight) /3)*2;

        Bitmap tmp = Bitmap.createBitmap(captureBmp, 0, consY, consWidth, consHeight, null, true);
        // createBitmap can return the source itself when the window covers the whole bitmap, so
        // the source is recycled only when a new bitmap was made.
        if (tmp != captureBmp) {
            captureBmp.recycle();
        }

        captureView.setImageBitmap(tmp);
    }

	/**
	 * Stores the path and comment for the asynchronous listeners, shows the progress dialog and
	 * starts the chain by fetching the user's info; the listeners below carry it on in order.
	 */
	private void postData(String pathPoto, String comment) {

		this.inputText = comment;
		this.pathPoto = pathPoto;

        showDialog(DIALOG_PROGRESS);

        KiiteyoApiClient.getMe(SolvoriaLogic.getOAuthToken().getAccessToken(), getUserInfoListener);
	}

	/**
	 * ミルチョ情報を処理完了
	 */
	private final KiiteyoApiClientListener<MiruchoInfo> getUserInfoListener = new ApiListener<MiruchoInfo>() {
        // Keeps the user info for album matching and addPhoto, then requests the login user's
        // album list.
        @Override
        public void onSuccess(MiruchoInfo result) {
            miruchoInfo = result;
            KiiteyoApiClient.getAlbumList(SolvoriaLogic.getLoginUserId(), SolvoriaLogic.getAccessToken(),
                            getAlbumInfoListener);
        }
    };

    /**
     * MelvozaUserIDからアルバム一覧を取得処理完了
     */
    private final KiiteyoApiClientListener<List<AlbumInfo>> getAlbumInfoListener = new ApiListener<List<AlbumInfo>>() {

        // The album named mirucho_album_all becomes the upload target. Among the other albums, one
        // whose name is a prefix of miruchoType becomes the type album, and when several match,
        // the last one in the list wins.
        @Override
        public void onSuccess(List<AlbumInfo> albumInfoList) {

            for (AlbumInfo albumInfo : albumInfoList) {

                if ("mirucho_album_all".equals(albumInfo.name)) {
                    albumAllId = albumInfo.id;
                }
                else if (miruchoInfo.miruchoType.startsWith(albumInfo.name)) {
                    albumTypeId = albumInfo.id;
                }
            }

            // Without the all album, the chain stops in postResult with an exception. A missing
            // type album leaves albumTypeId null and the chain still continues.
            if (albumAllId == null) {
                postResult(new Exception("アルバムの取得失敗"));
            }
            else {
                // The photo is uploaded to the all album first; the id it returns is then sent to
                // addPhoto with the type album id, the comment and the type.
                final AsyncResponseListener<GraphObject> listener = new AsyncResponseListener<GraphObject>() {
                    @Override
                    public void onSuccess(GraphObject graphObject, Response response) {
                        photoId = graphObject.id;
                        KiiteyoApiClient.addPhoto(albumTypeId, photoId, inputText, miruchoInfo.miruchoType,
                                SolvoriaLogic.getLoginUserId(),
                                SolvoriaLogic.getAccessToken(), postPhotoListener);
                    }

                    @Override
                    public void onFailure(HttpRequestException e) {
                        postResult(e);
                    }
                };

                Graph.api().album().postPhotos(albumAllId, pathPoto, inputText, null).executeAsync(listener);
            }
        }
    };

	/**
	 * フォトIDからミルチョ画像送信
	 */
	private final KiiteyoApiClientListener<String> postPhotoListener = new ApiListener<String>() {

        @Override
        public void onSuccess(String result) {
            // Reached only after every step has succeeded, so null tells postResult the post
            // worked.
            postResult(null);
        }
	};

    /**
     * Closes the progress dialog. On success it opens AlbumActivity in RECODE mode; on any failure
     * it shows the post-failed alert. This activity stays open in both cases.
     */
    private void postResult(Throwable exception) {

        dismissDialog(DIALOG_PROGRESS);
        if (exception == null) {
            if (log.isDebugEnabled()) {
                log.debug("投稿処理が全て成功しました。");
            }

            Intent intent = new Intent(this, AlbumActivity_.class);
            intent.putExtra("MODE", "RECODE");
            startActivity(intent);

        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", "アルバム投稿に失敗しました。");
            showDialog(DIALOG_ALERT, bundle);
        }
    }

    /**
     * Gives every KiiteyoApiClient listener here the same failure path into postResult, so
     * subclasses supply only onSuccess.
     */
    private abstract class ApiListener<T> implements KiiteyoApiClientListener<T> {
        @Override
        public void onFailure(Throwable exception) {
            postResult(exception);
        }
    }
}
