/*
 * Shows a five-star rating dialog and acts on the chosen score. onCreate sets the layout, a
 * transparent window background and the click listeners; a star tap calls setRating, which records
 * the score and redraws the stars, and the submit view calls submitRating. Scores up to 3 log a
 * message, while 4 or 5 opens the store page through MarketHelper and writes a state to the lazily
 * created RateStore.
 */
package app.ratedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.kuxin.pintushouzhang.R;

import app.calratro.ResourceIds;

import app.media.MarketHelper;
import app.media.RateStore;

import app.util.ErrorLogger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * Starts at 5, so a submit with no star tapped takes the store branch of submitRating; only
     * setRating changes it.
     */
    public int rating = 5;
    /**
     * Filled on the first getRateStore call through RateStoreFactory; Kotlin's default lazy is
     * synchronized, so the store is fetched once per dialog.
     */
    public final Lazy rateStoreLazy = LazyKt.lazy(RateStoreFactory.INSTANCE);

    public final RateStore getRateStore() {
        return (RateStore) rateStoreLazy.getValue();
    }

    /**
     * Needs setContentView to have run, since findViewById returns null before the layout is set
     * and the listener call would then throw; onCreate calls this last.
     */
    public final void bindClickListeners() {
        findViewById(ResourceIds.ivClose).setOnClickListener(this);
        findViewById(ResourceIds.tvSubmit).setOnClickListener(this);
        findViewById(ResourceIds.ivRate1).setOnClickListener(this);
        findViewById(ResourceIds.ivRate2).setOnClickListener(this);
        findViewById(ResourceIds.ivRate3).setOnClickListener(this);
        findViewById(ResourceIds.ivRate4).setOnClickListener(this);
        findViewById(ResourceIds.ivRate5).setOnClickListener(this);
    }

    /**
     * All five stars are reset to the half image first, so lowering the score clears stars the
     * previous score filled; the switch then fills stars 1 to n.
     */
    public final void setRating(int rating) {
        this.rating = rating;
        ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_half_rate);
        ((ImageView)findViewById(ResourceIds.ivRate2)).setImageResource(R.drawable.ic_half_rate);
        ((ImageView)findViewById(ResourceIds.ivRate3)).setImageResource(R.drawable.ic_half_rate);
        ((ImageView)findViewById(ResourceIds.ivRate4)).setImageResource(R.drawable.ic_half_rate);
        ((ImageView)findViewById(ResourceIds.ivRate5)).setImageResource(R.drawable.ic_half_rate);
        // Example: rating 3 fills ivRate1 to ivRate3 with ic_rate and leaves ivRate4 and ivRate5
        // on ic_half_rate; a value outside 1 to 5 is stored but leaves every star half.
        switch (rating) {
            case 1:
                ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_rate);
                break;
            case 2:
                ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate2)).setImageResource(R.drawable.ic_rate);
                break;
            case 3:
                ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate2)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate3)).setImageResource(R.drawable.ic_rate);
                break;
            case 4:
                ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate2)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate3)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate4)).setImageResource(R.drawable.ic_rate);
                break;
            case 5:
                ((ImageView)findViewById(ResourceIds.ivRate1)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate2)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate3)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate4)).setImageResource(R.drawable.ic_rate);
                ((ImageView)findViewById(ResourceIds.ivRate5)).setImageResource(R.drawable.ic_rate);
                break;
        }
    }

    /**
     * Messages reach ErrorLogger only when getOwnerActivity() is non-null; with no owner, scores
     * up to 3 still dismiss, but 4 and 5 do nothing and the dialog stays open.
     */
    public final void submitRating() {
        Activity owner;
        String message;
        // A score of 0 only logs a prompt and keeps the dialog open for another try.
        if (this.rating == 0) {
            Context context = getOwnerActivity();
            if (context != null && (message = context.getString(R.string.please_select_a_rating_first)) != null) {
                ErrorLogger.INSTANCE.log(message);
            }
            return;
        }
        // Scores 1 and 2 take this branch and score 3 the next; each logs its own tip and
        // dismisses without opening the store.
        if (this.rating <= 2) {
            Context context = getOwnerActivity();
            String message2;
            if (context != null && (message2 = context.getString(R.string.select_2_rate_tips)) != null) {
                ErrorLogger.INSTANCE.log(message2);
            }
            this.dismiss();
            return;
        }
        if (this.rating == 3) {
            Context context = getOwnerActivity();
            String message2;
            if (context != null && (message2 = context.getString(R.string.select_3_rate_tips)) != null) {
                ErrorLogger.INSTANCE.log(message2);
            }
            this.dismiss();
            return;
        }
        // Scores 4 and 5 reach here: the store page opens, rate state 31 is saved, then the dialog
        // closes.
        if ((owner = getOwnerActivity()) != null) {
            MarketHelper.INSTANCE.openMarket(owner);
            this.getRateStore().setRateState(31);
            this.dismiss();
        }
    }

    /**
     * Listeners were bound with ResourceIds values but taps are matched against R.id, so a view is
     * only handled when both ids agree; an unmatched id does nothing.
     */
    @Override
    public void onClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        switch (v.getId()) {
            case R.id.ivClose:
                this.dismiss();
                break;
            case R.id.ivRate1:
                this.setRating(1);
                break;
            case R.id.ivRate2:
                this.setRating(2);
                break;
            case R.id.ivRate3:
                this.setRating(3);
                break;
            case R.id.ivRate4:
                this.setRating(4);
                break;
            case R.id.ivRate5:
                this.setRating(5);
                break;
            case R.id.tvSubmit:
                this.submitRating();
        }
    }

    /**
     * The layout must be set before bindClickListeners looks up views. Outside taps don't close
     * the dialog, but setCancelable(true) still lets the back key cancel it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_rate_layout);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.bindClickListeners();
    }

    public RateDialog(Context context, int themeResId) {
        super(context, themeResId);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
