/*
 * Screen that sells the pro upgrade. onCreate lays the screen out full screen around the cutout
 * and navigation bar and paints the title with a gradient. It then asks the bound in-app billing
 * service for the product's price to label the buy button, falling back to "Buy" on any exception.
 * Tapping buy creates a BillingProcessor that starts the purchase once it is initialized. A
 * completed purchase records pro in Singleton, announces it on EventBus and closes the screen.
 * onActivityResult passes results to the processor, and onDestroy releases it.
 */
package com.zenletor.noteflash2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IAPActivity extends AppCompatActivity {
    /**
     * Created on each buy tap while billing is available, and null until then, which
     * onActivityResult and onDestroy check.
     */
    private BillingProcessor bp;
    Button buybutton;

    /**
     * Closes the screen with a slide animation toward the right.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.transition_left_to_right, R.anim.transition_left_to_right_out);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        // The processor consumes results of its own purchase flow; any result it does not handle
        // goes to the default handling.
        if (bp != null && !bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void doiapstuff() {

        // If the billing service is not available on the device, tapping buy does nothing.
        if(BillingProcessor.isIabServiceAvailable(this)) {

            bp = BillingProcessor.newBillingProcessor(this, null, new BillingProcessor.IBillingHandler() {

                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    // Runs when a purchase completes: it stores the product id as pro in
                    // Singleton, notifies EventBus subscribers with a "boughtpro" Notification,
                    // confirms with a toast and closes the screen.
                    System.out.println("onProductPurchased: " + productId + " TransactionDetails: " + details);

                    Singleton.getInstance().setPRO(productId);
                    EventBus.getDefault().post(new Notification("boughtpro"));
                    Toast.makeText(IAPActivity.this, "Pro Features have been unlocked!\nThank you for purchasing!",Toast.LENGTH_LONG).show();

                    finish();

                }

                @Override
                public void onPurchaseHistoryRestored() {
                    System.out.println("onPurchaseHistoryRestored");
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    System.out.println("onBillingError errorCode: " + errorCode + " and error: " + (error != null ? error.getLocalizedMessage() : null));
                }

                @Override
                public void onBillingInitialized() {
                    System.out.println("onBillingInitialized");
                    //start the purchase as soon as billing is ready
                    try {

                        // The purchase starts as soon as the processor connects, so one tap both
                        // sets up billing and opens the purchase flow; errors are only logged.
                        bp.purchase(IAPActivity.this, getResources().getString(R.string.productid));
                    } catch (Exception e)
                    {
                        System.out.println("Error onBillingInitialized: " + e.getLocalizedMessage());
                    }
                }
            });
            // initialize is called only after bp is assigned, so the callbacks above can use bp.
            bp.initialize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Pushes the content below a display cutout when Singleton has a cutout height greater
        // than zero.
        if(Singleton.getInstance().cutOutHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.linearlayout).getLayoutParams();
            layoutParams.topMargin = Singleton.getInstance().cutOutHeight;
            findViewById(R.id.linearlayout).setLayoutParams(layoutParams);
        }

        //set padding at runtime with our navbar height
        ViewGroup.LayoutParams params = findViewById(R.id.navbarbackground).getLayoutParams();
        params.height = Singleton.getInstance().getNavBarHeight(this);
        findViewById(R.id.navbarbackground).setLayoutParams(params);

        //apply a gradient to the activity title
        final Shader textShader=new LinearGradient(0, 0, 0, ((TextView)findViewById(R.id.activitytitle)).getPaint().getTextSize(),
                new int[]{Color.parseColor("#00BCD4"), Color.parseColor("#2196F3")},
                new float[]{0.3f, 1f}, Shader.TileMode.CLAMP);
        ((TextView)findViewById(R.id.activitytitle)).getPaint().setShader(textShader);

        buybutton = (Button) findViewById(R.id.buybutton);

        buybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doiapstuff();

            }
        });

        try {
            // Asks the billing service for the price of the single configured product id so the
            // button can show it.
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(getResources().getString(R.string.productid));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            // If the service is not bound yet, a bind is requested through Singleton's connection.
            // Binding completes asynchronously, so getmService can still be null on this pass, and
            // the resulting exception lands in the catch below.
            if (Singleton.getInstance().getmService() == null) {
                Intent serviceIntent =
                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                boolean valid = Singleton.getInstance().getApplicationContext().bindService(serviceIntent, Singleton.getInstance().getmServiceConn(), Context.BIND_AUTO_CREATE);
                System.out.println("Status of binding for IAP Billing: " + valid);
            }
            // Queries version 3 of the in-app billing interface for "inapp" (one-time) products.
            Bundle skuDetails = Singleton.getInstance().getmService().getSkuDetails(3, this.getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // RESPONSE_CODE 0 means the query succeeded; each DETAILS_LIST entry is a JSON string
            // holding productId and price.
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);

                    String sku = object.getString("productId");
                    String price = object.getString("price");

                    // Only the configured product id updates the label, as "Buy: " followed by the
                    // price string exactly as returned.
                    if(sku.equals(getResources().getString(R.string.productid))) {
                        System.out.println("Price: " + price);
                        buybutton.setText("Buy: " + price);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves a plain "Buy" label, and tapping still starts the purchase.
            buybutton.setText("Buy");
        }

    }

    @Override
    public void onDestroy() {
        // Releases the billing processor only if a buy tap created one.
        if (bp != null)
            bp.release();

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
