// Stand-in for the ad consent SDK (not served): the consent form as a plain dialog of the enabled options.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private static final String PERSONALIZED = "Personalized ads";
    private static final String NON_PERSONALIZED = "Non-personalized ads";
    private static final String AD_FREE = "Ad-free version";

    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> options = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) {
            options.add(PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            options.add(NON_PERSONALIZED);
        }
        if (builder.adFree) {
            options.add(AD_FREE);
        }
    }

    /** Nothing to fetch: reports the form as loaded on the main looper. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * In the consent SDK, calling show before the form has finished loading reports
     * onConsentFormError, and the form is a web page. This stub shows a plain list dialog whether
     * or not load was called.
     */
    public void show() {
        final String[] items = options.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setCancelable(false)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String choice = items[which];
                        if (PERSONALIZED.equals(choice)) {
                            listener.onConsentFormClosed(ConsentStatus.PERSONALIZED, Boolean.FALSE);
                        } else if (NON_PERSONALIZED.equals(choice)) {
                            listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, Boolean.FALSE);
                        } else {
                            listener.onConsentFormClosed(ConsentStatus.UNKNOWN, Boolean.TRUE);
                        }
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        /** The privacy policy address is not shown by this stand-in. */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
