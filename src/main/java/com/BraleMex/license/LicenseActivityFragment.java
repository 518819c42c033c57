/*
 * Shows the premium screen, with a one-time purchase, three subscriptions and a sale offer, and
 * passes button taps to BillingManager. onCreateView binds the views. onActivityCreated creates
 * the billing helper with a BillingListener holding this fragment. updateViews then chooses which
 * prices and buttons are visible from the premium state and whether a sale is active. While
 * billingReady is false, a tap only tries to create the helper. updateSaleTimer rewrites the sale
 * title with the time left, and onDestroyView releases the helper and removes timerRunnable from
 * the handler.
 */
package com.BraleMex.license;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.CRFree.R;
import com.b.a.a.a.l;

import java.util.concurrent.TimeUnit;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class LicenseActivityFragment extends Fragment implements View.OnClickListener
{
    /**
     * Created once by initBilling and released in onDestroyView. It is null before
     * onActivityCreated, so onActivityResult checks it before use, while updateViews reads it with
     * no check.
     */
    com.b.a.a.a.c billingHelper;

    /**
     * Created in onCreate, which runs on the main thread, so it posts to the main looper.
     * onDestroyView removes timerRunnable from it.
     */
    Handler handler;
    /**
     * Read by onClick, which only calls initBilling while this is false, and passed to isPremium
     * in updateViews.
     */
    boolean billingReady = false;

    Button subscription1Button;
    Button subscription2Button;
    Button subscription3Button;
    Button purchaseButton;

    TextView subscription1Title;
    TextView subscription2Title;
    TextView subscription3Title;

    TextView purchaseTitle, purchaseOldTitle;
    TextView saleTitle;
    TextView subscription1OldTitle, subscription3OldTitle;

    TextView premiumInfo;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay public and take no arguments.
     */
    public LicenseActivityFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.content_license, container, false);

        subscription1Button = (Button) view.findViewById(R.id.subscription1);
        subscription1Button.setOnClickListener(this);

        subscription2Button = (Button) view.findViewById(R.id.subscription2);
        subscription2Button.setOnClickListener(this);

        subscription3Button = (Button) view.findViewById(R.id.subscription3);
        subscription3Button.setOnClickListener(this);

        subscription1Title = (TextView) view.findViewById(R.id.titleSubscription1);

        subscription2Title = (TextView) view.findViewById(R.id.titleSubscription2);

        subscription3Title = (TextView) view.findViewById(R.id.titleSubscription3);

        premiumInfo = (TextView) view.findViewById(R.id.infoPremium);

        purchaseButton = (Button) view.findViewById(R.id.purchase);
        purchaseButton.setOnClickListener(this);

        purchaseTitle = (TextView) view.findViewById(R.id.title_purchase);
        purchaseOldTitle = (TextView) view.findViewById(R.id.title_purchase_old);
        // Old prices are drawn struck through. OR-ing the flags keeps any paint flags the layout
        // already set.
        purchaseOldTitle.setPaintFlags(purchaseOldTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        saleTitle = (TextView) view.findViewById(R.id.title_sale);

        subscription1OldTitle = (TextView) view.findViewById(R.id.titleSubscription1Old);
        subscription1OldTitle.setPaintFlags(subscription1OldTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        subscription3OldTitle = (TextView) view.findViewById(R.id.titleSubscription3Old);
        subscription3OldTitle.setPaintFlags(subscription3OldTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The fromHtml overload with a mode flag exists only from API 24. Older versions fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= 24)
            premiumInfo.setText(Html.fromHtml(getString(R.string.info_premium), Html.FROM_HTML_MODE_LEGACY));
        else
            //noinspection deprecation
            premiumInfo.setText(Html.fromHtml(getString(R.string.info_premium)));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The helper is created before the title is set. The title starts as the non-premium text
        // until updateViews replaces it.
        initBilling();

        setToolbarTitle(getString(R.string.activate_premium_account));
    }

    @Override
    public void onDestroyView()
    {
        // Removing timerRunnable stops a pending run from touching views that are destroyed here.
        BillingManager.release(billingHelper);
        handler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super is called only when the helper exists and its a(...) call yields false. With a
        // null helper, the result is not passed on.
        if (billingHelper != null && !billingHelper.a(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        // The toast is only a warning; execution still goes on to the billingReady check.
        if (!BillingManager.isBillingAvailable(getContext()))
            Toast.makeText(getContext(), R.string.msg_iab_service_unavailable, Toast.LENGTH_SHORT).show();

        // A tap before billing is ready is spent on creating the helper, and the user has to tap
        // again.
        if (!billingReady)
        {
            initBilling();
            return;
        }

        if (v.getId() == R.id.purchase)
            BillingManager.purchase(getActivity(), billingHelper);
        else if (v.getId() == R.id.subscription1)
        {
            // A button tagged "sale" does nothing here. Any other tag, or none, starts the
            // subscription.
            if (v.getTag() == null || !v.getTag().equals("sale"))
                BillingManager.instance.subscribe1(getActivity(), billingHelper);
        }
        else if (v.getId() == R.id.subscription2)
            BillingManager.instance.subscribe2(getActivity(), billingHelper);
        else if (v.getId() == R.id.subscription3)
        {
            if (v.getTag() == null || !v.getTag().equals("sale"))
                BillingManager.instance.subscribe3(getActivity(), billingHelper);
        }
    }

    private void initBilling()
    {
        // The null check keeps repeated taps from creating more than one helper.
        if (billingHelper == null)
            billingHelper = BillingManager.createBillingHelper(getActivity(), new BillingListener(this));
    }

    final void setToolbarTitle(String title)
    {
        // Casts the host to LicenseActivity, so this fragment works only inside that activity. A
        // null toolbar leaves the title unchanged.
        CollapsingToolbarLayout ctL = ((LicenseActivity) getActivity()).getCollapsingToolbar();
        if (ctL != null)
            ctL.setTitle(title);
    }

    // показывает цены и кнопки в зависимости от наличия премиума и распродажи
    void updateViews()
    {
        // The premium result chooses both the toolbar title and whether the info text is shown.
        boolean premium = BillingManager.instance.isPremium(getContext(), billingHelper, billingReady);
        String title;
        if (premium)
        {
            title = getString(R.string.premium_account_activated);
            premiumInfo.setVisibility(View.GONE);
        }
        else
        {
            title = getString(R.string.activate_premium_account);
            premiumInfo.setVisibility(View.VISIBLE);
        }
        setToolbarTitle(title);

        // These lookups use billingHelper without a null check, so updateViews must run after
        // initBilling has created it. The branches below read fields of the results directly.
        l purchaseDetails = billingHelper.d(BillingManager.getPurchaseProductId());
        l subscription1Details = billingHelper.e(BillingManager.getSubscription1ProductId());
        l subscription2Details = billingHelper.e(BillingManager.getSubscription2ProductId());
        l subscription3Details = billingHelper.e(BillingManager.getSubscription3ProductId());

        // There are three cases. Not premium with a sale shows only the one-time purchase and the
        // struck-through old price, then returns. Not premium without a sale shows all three
        // subscriptions. Premium hides every price and button.
        if (!premium && BillingManager.isSaleActive(getContext()))
        {
            saleTitle.setVisibility(View.VISIBLE);
            saleTitle.setText(getString(R.string.title_sale));
            purchaseOldTitle.setVisibility(View.VISIBLE);
            purchaseTitle.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseTitle.setText(getString(R.string.title_purchase, purchaseDetails.b, purchaseDetails.a));
            purchaseButton.setText(getString(R.string.button_purchase));
            purchaseOldTitle.setText(getString(R.string.title_subscription2_old, subscription3Details.b, subscription3Details.a));
            subscription1Button.setVisibility(View.GONE);
            subscription3Button.setVisibility(View.GONE);
            subscription1Title.setVisibility(View.GONE);
            subscription1OldTitle.setVisibility(View.GONE);
            subscription3Title.setVisibility(View.GONE);
            subscription3OldTitle.setVisibility(View.GONE);
            subscription2Title.setVisibility(View.GONE);
            subscription2Button.setVisibility(View.GONE);
            return;
        }

        if (!premium)
        {
            saleTitle.setVisibility(View.GONE);
            purchaseTitle.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
            purchaseOldTitle.setVisibility(View.GONE);
            subscription1OldTitle.setVisibility(View.GONE);
            subscription3OldTitle.setVisibility(View.GONE);
            subscription1Title.setVisibility(View.VISIBLE);
            subscription1Button.setVisibility(View.VISIBLE);
            subscription1Title.setText(getString(R.string.title_subscription1, subscription1Details.b, subscription1Details.a));
            subscription1Button.setText(getString(R.string.button_subscription_1, subscription1Details.c));
            subscription2Title.setVisibility(View.VISIBLE);
            subscription2Button.setVisibility(View.VISIBLE);
            // Field b is shown divided by 6, so 30.0 becomes 5.0. The third subscription below
            // divides by 12, so 60.0 becomes 5.0.
            subscription2Title.setText(String.format(getString(R.string.title_subscription2),
                    subscription2Details.b.doubleValue() / 6.0, subscription2Details.a));
            subscription2Button.setText(getString(R.string.button_subscription_2, subscription2Details.c));
            subscription3Title.setVisibility(View.VISIBLE);
            subscription3Button.setVisibility(View.VISIBLE);
            subscription3Title.setText(getString(R.string.title_subscription2,
                    subscription3Details.b.doubleValue() / 12.0, subscription3Details.a));
            subscription3Button.setText(getString(R.string.button_subscription_3, subscription3Details.c));
        }
        else
        {
            // A premium account sees no offers, so every price, title and button is hidden.
            subscription2Title.setVisibility(View.GONE);
            subscription2Button.setVisibility(View.GONE);
            saleTitle.setVisibility(View.GONE);
            purchaseTitle.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
            purchaseOldTitle.setVisibility(View.GONE);
            subscription1OldTitle.setVisibility(View.GONE);
            subscription3OldTitle.setVisibility(View.GONE);
            subscription1Title.setVisibility(View.GONE);
            subscription1Button.setVisibility(View.GONE);
            subscription3Title.setVisibility(View.GONE);
            subscription3Button.setVisibility(View.GONE);
        }
    }

    //region SaleTimer

    private Runnable timerRunnable = new TimerUpdater(this);

    // выводит оставшееся время распродажи
    void updateSaleTimer()
    {
        // Splits the remaining milliseconds into days, hours, minutes and seconds by subtracting
        // each whole unit in turn. For example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1
        // second.
        long millis = (int) BillingManager.getSaleTimeLeft(getContext());
        Context context = getContext();
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long withoutDays = millis - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(withoutDays);
        long withoutHours = withoutDays - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(withoutHours);
        long withoutMinutes = withoutHours - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(withoutMinutes);
        // Above 86400000 ms (one day), the format includes days. Otherwise it shows only hours,
        // minutes and seconds, so 3600000 ms gives 1, 0, 0.
        String time = millis > 86400000L
                ? String.format(context.getString(R.string.time_format), days, hours, minutes, seconds)
                : String.format(context.getString(R.string.time_format2), hours, minutes, seconds);
        saleTitle.setText(getString(R.string.title_sale_for_timer, time));
    }

    //endregion
}
