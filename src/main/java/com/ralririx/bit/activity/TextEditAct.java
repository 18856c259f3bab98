/*
 * Lets the user edit the text lines and an optional day-month date that arrive as a JSON string in
 * the "JsonStr" intent extra, then hands the result back to Unity. onCreate binds the views and
 * parses the JSON into messageList, with a copy in originalList. It shows the list through
 * TextEditAdapter and wires a date picker that updates calendar and the dayPart/monthPart fields.
 * When the toolbar's done button is tapped, buildJson merges the edits with the originals and the
 * date into a new JSON string for the "SelectImage" Unity object; Back sends an empty message
 * instead. The date fields are shared by parseJson, setDateText and buildJson, and parsing must
 * happen before setupViews reads dayPart.
 */
package com.ralririx.bit.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.srpinfosoft.videoclipmakerwithmusic.R;
import com.unity3d.player.UnityPlayer;
import com.ralririx.bit.adapter.TextEditAdapter;
import com.ralririx.bit.application.MyApplication;
import com.ralririx.bit.support.DebugLog;
import com.ralririx.bit.support.font.FontHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextEditAct extends AppCompatActivity {

    /**
     * Same list instance is given to TextEditAdapter; buildJson reads it when done is tapped, and
     * an empty entry there means the original text at that index is kept.
     */
    ArrayList<String> messageList = new ArrayList<>();
    /**
     * Snapshot of the messages as received, index-aligned with messageList, used as the fallback
     * for blank entries.
     */
    ArrayList<String> originalList = new ArrayList<>();
    TextEditAdapter adapter;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    String jsonStr;
    /**
     * dayPart and monthPart hold the current date pieces, first from the JSON and then from the
     * picker; bDay and bMonth keep the values as parsed. A "0" piece in the incoming JSON means no
     * date was set.
     */
    String dayPart, monthPart, bDay, bMonth;
    LinearLayout defaultDateLayout;
    EditText dateInput;
    ImageView dateInfoIcon, messageInfoIcon;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Created in setupViews at the current date; the picker reads and writes it, and buildJson
     * formats it.
     */
    Calendar calendar;
    AlertDialog alertDialog;
    /**
     * Loads the banner declared in the layout. When DebugLog.enabled is set, the request builder
     * is given an extra string resource before build; the failure listener only calls the default.
     */
    private void setupAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest;
        if (DebugLog.enabled) {
            adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_ashush)).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

        });
        adView.loadAd(adRequest);
    }

    /**
     * Formats calendar as dd-MMMM in US English, shows it in dateInput, and splits the shown text
     * at the first hyphen. For 5 March that gives "05-March", so dayPart becomes "05" and
     * monthPart becomes "March".
     */
    private void setDateText() {
        String myFormat = "dd-MMMM";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateInput.setText(sdf.format(calendar.getTime()));
        String dateText = dateInput.getText().toString();
        dayPart = dateText.substring(0, dateText.indexOf("-"));
        monthPart = dateText.substring(dateText.indexOf("-") + 1, dateText.length());
    }

    /**
     * Produces an object with "Bdate", "Bmonth" and "data". Blank entries in list fall back to
     * originalList at the same index, so list must not be longer than originalList. For list ["",
     * "Hi"] and originals ["Happy", "Yo"], data becomes ["Happy", "Hi"]. On JSONException an empty
     * string is returned.
     */
    public String buildJson(ArrayList<String> list) {

        JSONObject jsonObject = new JSONObject();
        try {

            // adding array
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                String msgString = list.get(i).equals("") ? originalList.get(i) : list.get(i);
                array.put(msgString);
            }
            String myFormat = "dd-MMMM";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            // Rewrites dateInput from calendar as a side effect, and dateText supplies the
            // fallback pieces used below.
            dateInput.setText(sdf.format(calendar.getTime()));
            String dateText = dateInput.getText().toString();
            // building Birth Date
            if (!dayPart.equals("")) {
                if (dayPart.equals("0"))
                    dayPart = dateText.substring(0, dateText.indexOf("-"));
                jsonObject.put("Bdate", dayPart);
            } else {
                if (bDay.equals("0"))
                    bDay = dateText.substring(0, dateText.indexOf("-"));
                jsonObject.put("Bdate", bDay);
            }

            // building Birth Month
            if (!monthPart.equals("")) {
                // Same rule for the month: "0" becomes the calendar's month name, and an empty
                // value falls back to bMonth.
                if (monthPart.equals("0")) {
                    monthPart = dateText.substring(dateText.indexOf("-") + 1, dateText.length());
                }
                jsonObject.put("Bmonth", monthPart);
            } else {
                if (bMonth.equals("0")) {
                    bMonth = dateText.substring(dateText.indexOf("-") + 1, dateText.length());
                }
                jsonObject.put("Bmonth", bMonth);
            }

            jsonObject.put("data", array);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Loads the Roboto Medium asset on every call and applies it to the given view.
     */
    public void applyFont(final Context context, final TextView v) {
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
        v.setTypeface(myTypeface);
    }

    /**
     * Shows a one-button dialog; the OK handler dismisses through the alertDialog field, which
     * holds the most recently created dialog.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    // parsing JSON and return ArrayList
    public ArrayList<String> parseJson(String jsonString) {
        // Besides returning the "data" strings, this sets dayPart, monthPart, bDay and bMonth from
        // "Bdate" and "Bmonth". It returns null when the input is null or when a key is missing or
        // has the wrong type.
        ArrayList<String> stringArrayList = new ArrayList<>();

        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                dayPart = jsonObject.getString("Bdate");
                monthPart = jsonObject.getString("Bmonth");
                bDay = dayPart;
                bMonth = monthPart;

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    stringArrayList.add(jsonArray.getString(i));
                }
                return stringArrayList;


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    // set focus on required row
    public void focusRow(int index) {
        // Looks up the view at adapter position index + 1 and focuses its EditText; when that row
        // is not currently laid out, findViewByPosition gives null and nothing happens.
        View row = recyclerView.getLayoutManager().findViewByPosition(index + 1);

        if (row != null) {
            EditText editText = (EditText) row.findViewById(R.id.et_row_single);
            editText.requestFocus();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tells the "SelectImage" Unity object to run BackThemeSelector with an empty message, so
        // no edits are returned.
        UnityPlayer.UnitySendMessage("SelectImage", "BackThemeSelector", "");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FontHelper.applyFontFactory(this);
        MyApplication.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_field_activity);
        setupAds();
        // setupViews needs the views found by bindViews, and setListeners needs dateInput and the
        // info icons, so this order must be kept.
        bindViews();
        setupViews();
        setListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item's action view is cast to Button, so the menu layout must keep a Button
        // there; tapping it runs onDoneClicked.
        getMenuInflater().inflate(R.menu.menu_change_message, menu);
        MenuItem item = menu.findItem(R.id.menu_done);
        Button doneButton = (Button) MenuItemCompat.getActionView(item);

        doneButton.setGravity(Gravity.CENTER);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as Back, so Unity is notified either way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setListeners() {
        // The click handler reads dateSetListener only when tapped, so assigning that field a few
        // lines later still works; the picker opens at calendar's current date.
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(TextEditAct.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Stores the picked date in calendar, then setDateText refreshes the field and
                // dayPart/monthPart. The year is stored but only day and month reach the JSON.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDateText();
            }

        };

        dateInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageDialog("This date will appear in  video.");
            }
        });

        messageInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageDialog("This messages will appear in video.");
            }
        });
    }

    public void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Message");
        recyclerView = (RecyclerView) findViewById(R.id.rv_edit_group);
        defaultDateLayout = (LinearLayout) findViewById(R.id.ll_default_date);
        dateInput = (EditText) findViewById(R.id.et_date_input);
        dateInfoIcon = (ImageView) findViewById(R.id.iv_info_date);
        messageInfoIcon = (ImageView) findViewById(R.id.iv_info_message);
    }

    public void setupViews() {
        calendar = Calendar.getInstance();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run before the adapter is built and before dayPart is tested below, since it fills
        // messageList and the date fields.
        readIntentData();
        adapter = new TextEditAdapter(messageList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The date row is shown only when the incoming Bdate was not "0"; it starts with the
        // parsed pieces joined by a hyphen.
        if (!dayPart.equals("0")) {
            defaultDateLayout.setVisibility(View.VISIBLE);
            dateInput.setText(dayPart + "-" + monthPart);
        }
        applyToolbarTitleStyle();
    }

    /**
     * Finds the toolbar child TextView whose text matches the title set in bindViews and restyles
     * only that one, at 18sp with the Roboto Medium font.
     */
    public void applyToolbarTitleStyle() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTextSize(18);
                    applyFont(TextEditAct.this, tv);
                    break;
                }
            }
        }
    }

    /**
     * Sends the merged JSON to the "SelectImage" Unity object's EditText method, then closes the
     * screen.
     */
    public void onDoneClicked() {
        String finalJson = buildJson(messageList);
        UnityPlayer.UnitySendMessage("SelectImage", "EditText", finalJson);
        finish();
        DebugLog.logDebug("DDD", "FinalJson = " + finalJson);
    }

    /**
     * Parses the "JsonStr" extra into messageList and copies the result into originalList for the
     * blank-entry fallback. Without a usable extra there are no lines and no date ("0").
     */
    public void readIntentData() {
        jsonStr = getIntent().getStringExtra("JsonStr");
        ArrayList<String> parsed = parseJson(jsonStr);
        if (parsed == null) {
            parsed = new ArrayList<>();
            dayPart = monthPart = bDay = bMonth = "0";
        }
        messageList.addAll(parsed);
        originalList.addAll(messageList);
    }

}
