/*
 * Measures the screen from an Activity once, at construction: width, full height and density from
 * the display metrics, content height from the first child of the content root, and status and
 * title bar heights derived from the visible window frame. getInstance caches the first instance
 * under a lock, so later callers get the first activity's measurements whatever activity they
 * pass. Bar heights stay 0 unless the full height exceeds the content height, and
 * getGlobalVisibleRectInApplication subtracts them to turn screen coordinates into coordinates
 * inside the app.
 */
package jp.melvoza.kiiteyo.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * 端末の画面情報を解析するクラスです。
 * <pre>
 * 端末の画面上部にあるStatusBar, TitleBar等
 * 機種によって異なる情報を取得するため、端末の情報を解析するクラスです。
 * getInstance()を呼び出して利用してください。
 * 画面情報は端末毎で固定なので、取得した情報をそのままキャッシュし再度使う事が出来る。
 * </pre>
 */
public class DisplayAnalyzer {

    /**
     * 画面情報のキャッシュを残すかを管理するフラグ.
     * 
     * <pre>
     * フラグがtrueの場合は、一度端末の画面情報を設定すれば常にキャッシュを利用する。
     * フラグがfalseの場合は毎回解析し、キャッシュに保存しない。
     * </pre>
     */
    private static boolean isCache = true;

    /** 自身のインスタンス(キャッシュ) */
    private static DisplayAnalyzer selfInstance = null;

    /** ロックオブジェクト */
    private static final Object lockObj = new Object();

    /** ディスプレイの幅（px） */
    protected int displayWidth;

    /** コンテントルートのHeight高さ(px) */
    protected int displayHeight;

    /** 画面全体のHeight高さ(px) */
    protected int allDisplayHeight;

    /** 「ステータスバー」が存在していたら、そのHeightの高さ(px) */
    protected int statusBarHeight;

    /** 「タイトルバー」が存在していたら、そのHeightの高さ(px) */
    protected int titleBarHeight;

    /** 端末特有のdensity値 */
    protected float density;

    // -----------------------------------------------------------------------------------------------
    // methods...
    // -----------------------------------------------------------------------------------------------
    /**
     * コンストラクタ.
     * 
     * @param activity アクティビティ
     */
    protected DisplayAnalyzer(final Activity activity) {
        // Every measurement starts at 0, which later reads as bar absent or unknown.
        this.displayWidth = 0;
        this.displayHeight = 0;
        this.allDisplayHeight = 0;
        this.statusBarHeight = 0;
        this.titleBarHeight = 0;
        this.density = 0;

        // 画面を解析
        this.analyze(activity);
    }

    /**
     * インスタンス生成のためのファクトリメソッド.
     * 
     * @param activity アクティビティ
     * @return インスタンス
     */
    public static DisplayAnalyzer getInstance(final Activity activity) {
        DisplayAnalyzer ret = null;

        // isCache is private and nothing in this class assigns it, so the cached branch is the one
        // taken.
        if (!isCache) {
            // 毎回画面情報を新規取得する場合
            ret = new DisplayAnalyzer(activity);
        } else {
            // 一度作成したインスタンスで画面情報を提供する場合
            synchronized (lockObj) {
                // Creation is checked inside the lock, so concurrent first calls build a single
                // instance; after that the activity argument is ignored.
                if (selfInstance == null) {
                    selfInstance = new DisplayAnalyzer(activity);
                }
                ret = selfInstance;
            }
        }

        return ret;
    }

    /**
     * ディスプレイの幅（px） を取得します。
     * 
     * @return ディスプレイの幅（px）
     */
    public int getDisplayWidth() {
        return this.displayWidth;
    }

    /**
     * コンテントルートのHeight高さ(px) を取得します。
     * 
     * @return コンテントルートのHeight高さ(px)
     */
    public int getDisplayHeight() {
        return this.displayHeight;
    }

    /**
     * 画面全体のHeight高さ(px) を取得します。
     * 
     * @return 画面全体のHeight高さ(px)
     */
    public int getAllDisplayHeight() {
        return this.allDisplayHeight;
    }

    /**
     * 「ステータスバー」が存在していたら、そのHeightの高さ(px)を取得します。
     * 
     * @return 「ステータスバー」が存在していたら、そのHeightの高さ(px)
     */
    public int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    /**
     * 「タイトルバー」が存在していたら、そのHeightの高さ(px)を取得します。
     * 
     * @return 「タイトルバー」が存在していたら、そのHeightの高さ(px)
     */
    public int getTitleBarHeight() {
        return this.titleBarHeight;
    }

    /**
     * 端末特有のdensity値を取得します。
     * 
     * @return 端末特有のdensity値
     */
    public float getDensity() {
        return this.density;
    }

    // -----------------------------------------------------------------------------------------------
    // 便利なメソッド
    // -----------------------------------------------------------------------------------------------

    /**
     * ステータスバーが存在しているかどうかの判定。
     * 
     * @return ステータスバーが存在している場合true,断定できない場合false
     */
    public boolean isExistStatusBar() {
        // A height of 0 means either no status bar or one that analyze could not detect.
        return ((this.statusBarHeight != 0));
    }

    /**
     * タイトルバーが存在しているかどうかの判定。
     * 
     * @return タイトルバーが存在している場合true,断定できない場合false
     */
    public boolean isExistTitleBar() {
        return ((this.titleBarHeight != 0));
    }

    /**
     * タイトルバーが存在する、またはステータスバーが存在しない場合にtrueを返す。
     * 
     * @return タイトルバーが存在する、またはステータスバーが存在しない場合true
     */
    public boolean isEqualContentRootHeightToDisplayHeight() {
        // True when a title bar was measured or when no status bar was measured.
        return (isExistTitleBar() || //
        (!isExistStatusBar()));
    }

    /**
     * getGlobalVisibleRect()の結果から、ステータスバーとタイトルバーの高さ分を差し引いた
     * アプリケーション内でのViewの表示領域を取得する。
     * 
     * @param view 対象のView
     * @return Rect アプリケーション内でのViewが見える領域
     */
    public Rect getGlobalVisibleRectInApplication(final View view) {
        final Rect rc = new Rect();
        view.getGlobalVisibleRect(rc);
        // レイアウトの計算は titleBarHeight,statusBarHeightを加味しないようにする。
        rc.offset(0, -(this.getStatusBarHeight() + this.getTitleBarHeight()));

        return rc;
    }

    // -----------------------------------------------------------------------------------------------
    // protected or private...
    // -----------------------------------------------------------------------------------------------
    /**
     * Activityから画面情報を解析します。
     * 
     * @param activity アクティビティ
     */
    protected void analyze(final Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        this.displayWidth = dm.widthPixels;
        this.allDisplayHeight = dm.heightPixels;
        this.density = dm.density;

        // コンテントルートを取得し、自身の高さを表示高さと設定
        final ViewGroup viewContentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        final View firstChild = viewContentRoot.getChildAt(0);
        // The first child must exist or this throws NullPointerException, and its height is 0
        // until it has been laid out, which makes the branch below always run.
        this.displayHeight = firstChild.getHeight();

        // 画面の領域表示チェック「ステータスバー」「タイトルバー」を取得する
        if (this.allDisplayHeight > this.displayHeight) {
            // 画面に映っている表示領域のRectを取得
            final Rect visibleRect = new Rect();
            // visibleRect.top is the first visible row of the window, below the status bar when
            // one is shown.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);

            // 画面の「ステータスバー」と「タイトルバー」のチェック
            final View titlebar = activity.findViewById(android.R.id.title); // テーマによってはTitleBarが存在しない場合あり
            if (titlebar != null) { // タイトルバーが存在する場合
                // Example: visible top 50 and content root top 110 give a status bar of 50 and a
                // title bar of 110 - 50 = 60.
                if (viewContentRoot.getTop() > visibleRect.top) // ステータスバーとタイトルバーの両方がある場合
                {
                    this.statusBarHeight = visibleRect.top; // 表示領域の上端をステータスバーの高さとする
                    this.titleBarHeight = viewContentRoot.getTop() - visibleRect.top; // コンテントルートの上端との差分をタイトルバーの高さとする
                } else {
                    // ステータスバーが無い場合はコンテントルートの上端をタイトルバーの高さとする
                    this.titleBarHeight = viewContentRoot.getTop();
                }
            }
            // タイトルバーが無い場合は表示領域の上端をステータスバーの高さとする
            else {
                // Without a title bar view, the whole gap above the visible frame is counted as
                // status bar.
                this.statusBarHeight = visibleRect.top;

            }

        }
    } // end analyze()

}
