package bannerAdManager;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Stand-in for the BannerAdService app-promotion (ASO) SDK (no ad server is reached): records each run. */
public class BannerAdService {

    /** The context of each service that processed. */
    public static final List<Context> processed = new ArrayList<Context>();

    private final Context context;

    public BannerAdService(Context context) {
        this.context = context;
    }

    public void process() {
        processed.add(context);
    }
}
