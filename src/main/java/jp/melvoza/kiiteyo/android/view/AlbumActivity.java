/*
 * Shows the user's photo albums as a collapsible panel of eight album categories above a
 * horizontal strip of photos, which are fetched through KiiteyoApiClient five at a time. initView
 * builds the category row and then, through callLater, sizes the panel and fetches the album list.
 * searchData maps the selected category name to an album id, requests a page of detail, appends
 * one item view per photo and advances offset. Scrolling to the right end of the strip asks for
 * the next page, and picking a category resets offset so that its first page replaces the strip.
 * The callbacks share runFlg, searchTarget and offset to keep one request in flight and to drop
 * pages for a selection that has since changed.
 */
package jp.melvoza.kiiteyo.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClient;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClientListener;
import jp.melvoza.kiiteyo.android.component.CustomeHorizontalScrollView;
import jp.melvoza.kiiteyo.android.component.HorizontalScrollViewListener;
import jp.melvoza.kiiteyo.android.component.URLImageView;
import jp.melvoza.kiiteyo.android.dto.AlbumDetail;
import jp.melvoza.kiiteyo.android.dto.AlbumInfo;
import jp.melvoza.kiiteyo.android.dto.PhotoInfo;
import jp.melvoza.kiiteyo.android.util.DisplayAnalyzer;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.ResourceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.album)
public class AlbumActivity extends BaseActivity {

    private final static Logger log = new Logger(AlbumActivity.class);

    /**
     * Paired by index with ALBUM_IMAGE_LIST. Each name becomes its category view's tag and is
     * matched against AlbumInfo.name in getAlbumId. The first entry is the initial selection.
     */
    private static final String[] ALBUM_LIST = { "mirucho_album_all", "type_baby",
            "type_A", "type_B", "type_C", "type_D", "type_E", "type_F" };
    /**
     * initView indexes this array with the same i as ALBUM_LIST, so it must have at least as many
     * entries.
     */
    private static final Integer[] ALBUM_IMAGE_LIST = { R.drawable.album1_selector,
            R.drawable.album2_selector, R.drawable.album3_selector,
            R.drawable.album4_selector, R.drawable.album5_selector,
            R.drawable.album6_selector, R.drawable.album7_selector,
            R.drawable.album8_selector };

    @ViewById
    LinearLayout albumNoDataLayout;
    @ViewById
    ImageView backButton;
    @ViewById
    ImageView homeButton;
    @ViewById
    ImageView albumDetailButton;
    @ViewById
    HorizontalScrollView albumCategoryScrollView;
    @ViewById
    LinearLayout albumCategoryScrollLayout;
    @ViewById
    CustomeHorizontalScrollView albumItemScrollView;
    @ViewById
    LinearLayout albumItemScrollViewLayout;

    /**
     * Compared with equals and no null check, so the starting intent must supply it. "RECODE"
     * starts with the category panel closed; any other value starts with it open.
     */
    @Extra("MODE")
    String mode;
    /**
     * True while the category panel counts as open. A photo tap uses it to choose between closing
     * the panel and opening the full image.
     */
    private boolean openFlg = false;
    /**
     * Height in pixels of the open category panel; the closed panel has height 0.
     */
    private float albumCategoryHeight;
    private LayoutInflater inflater;
    /**
     * URL of the photo tapped last, handed to the full image screen as its IMAGE extra.
     */
    String clickImage;
    /**
     * Null until the first album list fetch succeeds; searchData fetches the list first while it
     * is null.
     */
    private List<AlbumInfo> albumList;
    private KiiteyoApiClient kClient;
    private String searchTarget;
    private boolean runFlg;
    /**
     * Number of photos appended so far for the selected album, used as the start of the next page
     * request.
     */
    private int offset;
    private final static int LIMIT = 5;
    /**
     * Scroll position at which the strip's right edge is in view. It is recomputed after each page
     * is added.
     */
    private int maxScrollX;
    
    @AfterViews
    void initView() {

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < ALBUM_LIST.length; i++) {
            final String albumName = ALBUM_LIST[i];
            final Integer albumImageId = ALBUM_IMAGE_LIST[i];
            View v = inflater.inflate(R.layout.album_category, null);
            ImageView albumImage = (ImageView) v.findViewById(R.id.albumImage);
            ImageView albumSelectImage = (ImageView) v.findViewById(R.id.albumSelectImage);

            v.setTag(albumName);

            albumImage.setImageResource(albumImageId);
            // Only the first category starts with its selection mark shown.
            if (i == 0) {
                albumSelectImage.setVisibility(View.VISIBLE);
                searchTarget = albumName;
            } else {
                albumSelectImage.setVisibility(View.GONE);
            }
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String albumName = (String) v.getTag();

                    searchTarget = albumName;
                    // Switching albums restarts paging, so the first response for it clears the
                    // strip.
                    offset = 0;

                    int count = albumCategoryScrollLayout.getChildCount();

                    for (int i = 0; i < count; i++) {
                        View subView = albumCategoryScrollLayout.getChildAt(i);
                        ImageView albumSelectImage = (ImageView) subView
                                .findViewById(R.id.albumSelectImage);
                        String name = (String) subView.getTag();

                        // 選択中のアルバムにだけ選択マークを表示する
                        if (albumName.equals(name)) {
                            albumSelectImage.setVisibility(View.VISIBLE);

                        } else {
                            albumSelectImage.setVisibility(View.GONE);
                        }
                    }

                    // Picking a category leaves the panel open, so the flag is set and the next
                    // photo tap closes the panel rather than opening an image.
                    openFlg = true;
                    showDialog(DIALOG_PROGRESS);
                    searchData();
                }
            });

            albumCategoryScrollLayout.addView(v);
        }

        // The panel height is 170 density-independent units, so a density of 2.0 gives 340 pixels.
        albumCategoryHeight = 170.0F * DisplayAnalyzer.getInstance(this).getDensity();

        if (mode.equals("RECODE")) {
            openFlg = false;
        } else {
            openFlg = true;
        }
        searchTarget = ALBUM_LIST[0];

        albumItemScrollView
                .setOnHorizontalScrollViewListener(new HorizontalScrollViewListener() {

                    @Override
                    public void onScrollChanged(HorizontalScrollView horizontalScrollView, int l,
                            int t, int oldl, int oldt) {
                        // Loads more only at exactly the right end. With content 1500 wide and a
                        // viewport 480 wide, that is scrollX 1020. Repeated scroll events during
                        // the load are dropped by the runFlg check in searchData.
                        if (horizontalScrollView.getScrollX() == maxScrollX) {
                            if (log.isDebugEnabled()) {
                                log.debug("追加読み込みをします。");
                            }
                            searchData();
                        }
                    }
                });

        // Panel sizing and the first fetch run through callLater rather than directly. The new
        // layout params keep the panel's current width from getWidth and change only its height.
        callLater(new Runnable() {

            @Override
            public void run() {
                showDialog(DIALOG_PROGRESS);
                if (mode.equals("RECODE")) {
                    albumDetailButton.setImageResource(R.drawable.album_detail_button_selector);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            albumCategoryScrollView.getWidth(), 0);
                    albumCategoryScrollView.setLayoutParams(params);
                } else {
                    albumDetailButton.setImageResource(R.drawable.album_detail_open_button_selector);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            albumCategoryScrollView.getWidth(), (int) albumCategoryHeight);
                    albumCategoryScrollView.setLayoutParams(params);
                }

                // On success, searchData sends the first detail request. On failure this path only
                // dismisses the progress dialog and shows no API error.
                KiiteyoApiClient.getAlbumList(SolvoriaLogic.getLoginUserId(),
                        SolvoriaLogic.getAccessToken(), new KiiteyoApiClientListener<List<AlbumInfo>>() {
                            
                            @Override
                            public void onSuccess(List<AlbumInfo> result) {
                                albumList = result;
                                searchData();
                            }
                            
                            @Override
                            public void onFailure(Throwable exception) {
                                dismissDialog(DIALOG_PROGRESS);
                            }
                        });
            }
        }, 100);
    }

    @Click
    void backButtonClicked() {

        finish();
    }

    @Click
    void homeButtonClicked() {

        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing main screen and
        // reuses that instance instead of starting a new one.
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Click
    void albumDetailButtonClicked() {
        if (openFlg) {
            albumCategoryClose();
        } else {
            albumCategoryOpen();
        }
    }

    /**
     * Touching the photo strip always collapses the category panel.
     */
    @Touch
    void albumItemScrollViewLayoutTouched(MotionEvent event, View view) {

        albumCategoryClose();
    }

    /**
     * Linear search that returns the id of the first AlbumInfo whose name equals the given name,
     * or null if none matches. albumList must already be loaded.
     */
    private String getAlbumId(String name) {
        for (AlbumInfo albumInfo : albumList) {
            if (albumInfo.name.equals(name)) {
                return albumInfo.id;
            }
        }

        return null;
    }

    private void searchData() {
        // Only one detail request at a time. Calls made during a request are ignored, not queued;
        // a selection made meanwhile is requested when that request ends.
        if (runFlg) {
            return;
        }

        // Without the album list no id can be resolved, so the list is fetched first. Its success
        // callback re-enters searchData, which then goes on to the detail request.
        if (albumList == null) {
            showDialog(DIALOG_PROGRESS);
            KiiteyoApiClient.getAlbumList(SolvoriaLogic.getLoginUserId(),
                    SolvoriaLogic.getAccessToken(), new KiiteyoApiClientListener<List<AlbumInfo>>() {
                        
                        @Override
                        public void onSuccess(List<AlbumInfo> result) {
                            albumList = result;
                            searchData();
                        }
                        
                        @Override
                        public void onFailure(Throwable exception) {
                            dismissDialog(DIALOG_PROGRESS);
                            showApiError();
                        }
                    });

            return;
        }

        runFlg = true;

        // The album and offset this request is for; a selection made while it is in flight
        // changes them.
        final String target = searchTarget;
        final int from = offset;
        // Null when the server's album list has no entry named like the selected category, and the
        // request is still sent with it.
        String albumId = getAlbumId(searchTarget);

        // Requests up to LIMIT photos starting at offset. With offset 10 this asks for photos 10
        // to 14 of the selected album.
        KiiteyoApiClient.getAlbumDetail(albumId, LIMIT, offset, SolvoriaLogic.getLoginUserId(),
                SolvoriaLogic.getAccessToken(), new KiiteyoApiClientListener<AlbumDetail>() {

                    @Override
                    public void onSuccess(AlbumDetail albumDetail) {
                        
                        // A page of an album no longer selected is dropped, and the selection is
                        // requested instead.
                        if (!target.equals(searchTarget) || from != offset) {
                            runFlg = false;
                            searchData();
                            return;
                        }

                        // A null detail on the first page means the album is empty and shows the
                        // no-data view. On a later page it means no more photos, and the strip is
                        // kept as it is.
                        if (albumDetail == null) {
                            if (offset == 0) {
                                albumNoDataLayout.setVisibility(View.VISIBLE);
                                // Returning false lets the touch carry on to other handlers after
                                // the panel is closed.
                                albumNoDataLayout.setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        albumCategoryClose();
                                        return false;
                                    }
                                });
                                albumItemScrollViewLayout.removeAllViews();
                                albumItemScrollView.setVisibility(View.GONE);
                            }

                            runFlg = false;
                            dismissDialog(DIALOG_PROGRESS);
                            return;
                        }

                        albumNoDataLayout.setVisibility(View.GONE);
                        albumItemScrollView.setVisibility(View.VISIBLE);

                        // The first page of an album replaces the previous album's items and
                        // scrolls the strip back to its start.
                        if (offset == 0) {
                            albumItemScrollViewLayout.removeAllViews();
                            albumItemScrollView.scrollTo(0, 0);
                        }

                        // Each photo advances offset, so 5 photos received from offset 0 make the
                        // next request start at 5.
                        for (PhotoInfo photoInfo : albumDetail.detail) {
                            // A null name gives 0 here, and an unmatched name gives null, which
                            // leaves the type icon unset.
                            Integer imageId = getImage(photoInfo.name);
                            offset++;

                            View v = inflater.inflate(R.layout.album_item, null);

                            // 値をセットするView
                            final URLImageView mainImageView = (URLImageView) v
                                    .findViewById(R.id.mainImageView);
                            mainImageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (openFlg) {
                                        albumCategoryClose();
                                    } else {
                                        clickImage = mainImageView.getImageUrl();
                                        fullImageView();
                                    }
                                }
                            });
                            // While the panel is open this touch closes it and consumes the event,
                            // so the same tap is not also taken as a click that opens the image.
                            mainImageView.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (openFlg) {
                                        albumCategoryClose();
                                        return true;
                                    }

                                    return false;
                                }
                            });
                            ImageView typeImageView = (ImageView) v.findViewById(R.id.typeImageView);

                            ImageView dateYearImageView1 = (ImageView) v
                                    .findViewById(R.id.dateYearImageView1);
                            ImageView dateYearImageView2 = (ImageView) v
                                    .findViewById(R.id.dateYearImageView2);
                            ImageView dateYearImageView3 = (ImageView) v
                                    .findViewById(R.id.dateYearImageView3);
                            ImageView dateYearImageView4 = (ImageView) v
                                    .findViewById(R.id.dateYearImageView4);

                            ImageView dateMonthImageView1 = (ImageView) v
                                    .findViewById(R.id.dateMonthImageView1);
                            ImageView dateMonthImageView2 = (ImageView) v
                                    .findViewById(R.id.dateMonthImageView2);

                            ImageView dateDayImageView1 = (ImageView) v
                                    .findViewById(R.id.dateDayImageView1);
                            ImageView dateDayImageView2 = (ImageView) v
                                    .findViewById(R.id.dateDayImageView2);

                            v.findViewById(R.id.commentTextLayout);

                            TextView commentText = (TextView) v.findViewById(R.id.commentText);

                            mainImageView.loadURLImage(photoInfo.url);
                            if (imageId != null)
                                typeImageView.setImageResource(imageId);

                            Date createDate = photoInfo.time.create;
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(createDate);

                            // Calendar.MONTH counts from 0, so 1 is added to show January as 1.
                            String year = String.valueOf(cal.get(Calendar.YEAR));
                            String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
                            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

                            // The year digits are set only for a four-digit year, one digit per
                            // view; any other length leaves those views as inflated.
                            if (year.length() == 4) {
                                dateYearImageView1.setImageResource(getSmallNumberImage(year
                                        .substring(0, 1)));
                                dateYearImageView2.setImageResource(getSmallNumberImage(year
                                        .substring(1, 2)));
                                dateYearImageView3.setImageResource(getSmallNumberImage(year
                                        .substring(2, 3)));
                                dateYearImageView4.setImageResource(getSmallNumberImage(year
                                        .substring(3, 4)));
                            }

                            // Month and day are padded to two digits. Month 3 becomes "0" and "3",
                            // looked up as number_b_00 and number_b_03.
                            if (month.length() == 1) {
                                dateMonthImageView1.setImageResource(getLargeNumberImage("0"));
                                dateMonthImageView2.setImageResource(getLargeNumberImage(month
                                        .substring(0, 1)));
                            } else {
                                dateMonthImageView1.setImageResource(getLargeNumberImage(month
                                        .substring(0, 1)));
                                dateMonthImageView2.setImageResource(getLargeNumberImage(month
                                        .substring(1, 2)));
                            }

                            if (day.length() == 1) {
                                dateDayImageView1.setImageResource(getLargeNumberImage("0"));
                                dateDayImageView2.setImageResource(getLargeNumberImage(day
                                        .substring(0, 1)));
                            } else {
                                dateDayImageView1.setImageResource(getLargeNumberImage(day
                                        .substring(0, 1)));
                                dateDayImageView2.setImageResource(getLargeNumberImage(day
                                        .substring(1, 2)));
                            }

                            // With no description the comment text keeps whatever the album_item
                            // layout gives it.
                            if (photoInfo.description != null) {
                                commentText.setText(photoInfo.description);
                            }

                            albumItemScrollViewLayout.addView(v);
                        }

                        // The strip is still empty after this page, for example when the first
                        // page has an empty photo list, so it gets the same no-data state as a
                        // null detail.
                        if (albumItemScrollViewLayout.getChildCount() == 0) {
                            albumNoDataLayout.setVisibility(View.VISIBLE);
                            albumNoDataLayout.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    albumCategoryClose();
                                    return false;
                                }
                            });
                            albumItemScrollViewLayout.removeAllViews();
                            albumItemScrollView.setVisibility(View.GONE);
                            runFlg = false;
                            dismissDialog(DIALOG_PROGRESS);
                            return;
                        }

                        if (openFlg) {
                            int count = albumItemScrollViewLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View view = albumItemScrollViewLayout.getChildAt(i);
                                view.findViewById(R.id.commentTextLayout);
                            }

                        } else {
                            int count = albumItemScrollViewLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View view = albumItemScrollViewLayout.getChildAt(i);
                                view.findViewById(R.id.commentTextLayout);
                            }
                        }

                        // maxScrollX is measured through callLater after the new items are added,
                        // as content width minus viewport width: 1500 minus 480 gives 1020.
                        callLater(new Runnable() {

                            @Override
                            public void run() {

                                maxScrollX = albumItemScrollView.getChildAt(0).getMeasuredWidth()
                                        - albumItemScrollView.getMeasuredWidth();

                            }
                        }, 100);

                        // The flag is cleared only after the strip is updated, so a
                        // scroll-triggered load cannot start while items are being appended.
                        runFlg = false;
                        dismissDialog(DIALOG_PROGRESS);
                    }

                    @Override
                    public void onFailure(Throwable exception) {

                        runFlg = false;
                        // A failed request for a selection that has since changed is re-sent for
                        // the current one. A failure for the current selection only ends the
                        // loading with no message, and the next scroll to the end tries again.
                        if (!target.equals(searchTarget) || from != offset) {
                            searchData();
                            return;
                        }
                        dismissDialog(DIALOG_PROGRESS);
                    }
                });
    }

    /**
     * Resolves the photo type icon by resource name, lowercasing the name and adding the fanction_
     * prefix, through ResourceUtil's drawable map.
     */
    private Integer getImage(String name) {
        if (name == null) {
            return 0;
        }

        Map<String, Integer> resourceMap = ResourceUtil.getResource(this, "drawable");
        return resourceMap.get("fanction_" + name.toLowerCase());
    }

    /**
     * Digit image used for month and day; "7" is looked up as number_b_07.
     */
    private Integer getLargeNumberImage(String num) {

        Map<String, Integer> resourceMap = ResourceUtil.getResource(this, "drawable");
        return resourceMap.get("number_b_0" + num);
    }

    /**
     * Smaller digit image used for the year; "7" is looked up as number_s_07.
     */
    private Integer getSmallNumberImage(String num) {

        Map<String, Integer> resourceMap = ResourceUtil.getResource(this, "drawable");
        return resourceMap.get("number_s_0" + num);
    }

    /**
     * Expands the panel to albumCategoryHeight and switches the button to its open image.
     * albumDetailButtonClicked decides between this and albumCategoryClose from openFlg.
     */
    private void albumCategoryOpen() {
        openFlg = true;
        albumDetailButton.setImageResource(R.drawable.album_detail_open_button_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                albumCategoryScrollView.getWidth(), (int) albumCategoryHeight);
        albumCategoryScrollView.setLayoutParams(params);

        int count = albumItemScrollViewLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = albumItemScrollViewLayout.getChildAt(i);
            view.findViewById(R.id.commentTextLayout);
        }
    }

    /**
     * Collapses the panel to height 0 and restores the closed button image. It is called from
     * photo taps, strip touches and the no-data view.
     */
    private void albumCategoryClose() {

        openFlg = false;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                albumCategoryScrollView.getWidth(), 0);
        albumCategoryScrollView.setLayoutParams(params);
        albumDetailButton.setImageResource(R.drawable.album_detail_button_selector);

        int count = albumItemScrollViewLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = albumItemScrollViewLayout.getChildAt(i);
            view.findViewById(R.id.commentTextLayout);
        }
    }

    /**
     * Opens the full image screen with the URL in clickImage, which the photo click handler sets
     * just before calling this.
     */
    private void fullImageView() {
        Intent intent = new Intent(this, AlbumImageActivity_.class);
        intent.putExtra("IMAGE", clickImage);
        startActivity(intent);
    }
}
