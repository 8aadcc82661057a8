/*
 * Rates a typed name against the display name of every contact in the device address book and
 * lists the best matches. The button listener in init stores the typed name, runs
 * computeCompatibilitiesWithContacts to fill mapResult, then runs setResultText to sort that map
 * by score and hand the top rows to the list. If READ_CONTACTS is missing, the computation only
 * asks for it and returns; onRequestPermissionsResult runs both steps again once it is granted.
 * progressBar and progressionValue are shared between the contact loop and the runnables it posts
 * to the UI thread.
 */
package com.norlaVex.norlavex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This Fragment contains all Contacts Computation Logic.
 */
public class ContactsFragment extends Fragment implements IFragment {

    // Members
    private double progressionValue;
    /**
     * Set in onCreateView, so init and the click listener depend on onCreateView having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    // Statics
    private static final int nbResultCompatibilities = 500;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; any other
     * request code is ignored there.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_EXPORT_CONTACTS = 123;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        return inflater.inflate(
                R.layout.contacts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here because it finds its views through getView(), which is only set once the
        // view has been created.
        init();
    }

    private void init() {
        ((EditText) getView().findViewById(R.id.editText1)).setText(currentName1);
        mFirebaseAnalytics.logEvent("NorlaVex__ContactsFragment", null);

        // Add a listener on "Tierce Compatibilities" Button
        ((Button) getView().findViewById(R.id.button1)).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "buttonComputeFromContacts");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Launch Tierce Contacts");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            //Hide Keyboard
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputManager != null
                    && getActivity().getWindow() != null
                    && getActivity().getWindow().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getWindow()
                                .getCurrentFocus().getWindowToken(),
                        0);
            }

            // The name is read at click time so that the scoring and the row labels built in
            // setResultText both use the same name.
            currentName1 = ((EditText) getView().findViewById(
                    R.id.editText1)).getText().toString();
            // Scoring must come before setResultText, which only reads mapResult; when permission
            // is missing the scoring returns at once and the list shows whatever mapResult last
            // held.
            computeCompatibilitiesWithContacts(v.getContext());
            setResultText();
            // This app-wide counter goes up once per click, including clicks where permission was
            // still missing.
            NorlaVexApp.cpt++;
        });
    }

    /**
     * Compute compatibilities for a name with all the contacts of their Address Book.
     *
     * @param context
     */
    private void computeCompatibilitiesWithContacts(Context context) {
        // Check permission
        if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is answered later in onRequestPermissionsResult, which repeats the
            // scoring and the listing.
            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_ASK_PERMISSIONS_EXPORT_CONTACTS);
            return;
        }
        //Show progress bar
        getActivity().runOnUiThread(() -> {
            // Reset so that a second run starts the bar from empty.
            progressionValue = 0;
            progressBar = new ProgressDialog(context);
            progressBar.setMessage(getString(R.string.loading));
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.show();
        });
        // Reset result map
        mapResult = new HashMap<>();

        double progressionValueIncrease;
        // Fetch all Contacts
        final Cursor c = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Each contact's share of the bar: with 4 contacts each one adds 100.0 / 4 = 25.0; with no
        // contacts this gives Infinity, but the loop below then never runs.
        progressionValueIncrease = 100.0 / c.getCount();

        // For each contact in address book
        while (c.moveToNext()) {
            // Each score is rounded to one decimal, for example 73.46 becomes round(734.6) = 735,
            // then 73.5; two contacts with the same display name share one key, so the later score
            // wins.
            try {
                // Get name
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Display names containing "@" get no score; a null name throws here and the catch
                // skips only that contact.
                if (!name.contains("@")) {
                    // Compute rate of the two names
                    double result = MainFragment.computePercentage(currentName1, name);
                    // round to one decimal
                    result = (double)Math.round(result*10)/10;
                    // Store result
                    mapResult.put(name, result);
                }
            } catch (Exception e) {
                // if error, just continue
            }
            // Update progression bar
            Runnable progress = new Runnable() {
                public void run() {
                    // Runs on the UI thread; the running total is cut to an int, so three steps of
                    // 33.33 show 99 until the final setProgress(100).
                    progressionValue += progressionValueIncrease;
                    progressBar.setProgress((int) progressionValue);
                }
            };
            getActivity().runOnUiThread(progress);
        }
        // Close cursor
        c.close();

        // Indicate end of progression
        progressBar.setProgress(100);
        // After the loop the bar is set to full and then closed.
        progressBar.dismiss();
    }

    /**
     * Set result text. (only the top {@value #nbResultCompatibilities})
     */
    private void setResultText() {
        // A null map is replaced by an empty one, which gives an empty list.
        if (mapResult == null) {
            mapResult = new HashMap<>();
        }
        StringBuilder result = new StringBuilder();
        ValueComparator comparator = new ValueComparator(mapResult);
        // The TreeMap orders names by descending score through ValueComparator; because that
        // comparator never returns 0, names with equal scores stay as separate entries.
        TreeMap<String, Double> sortedResults = new TreeMap<>(comparator);
        sortedResults.putAll(mapResult);
        Iterator<Map.Entry<String, Double>> iterator = sortedResults.entrySet().iterator();
        int rowCount = 0;
        List<String[]> results = new ArrayList<>();
        // Iterate over results and append it to the result string
        while (rowCount < nbResultCompatibilities && iterator.hasNext()) {
            Map.Entry<String, Double> entry = iterator.next();
            result.append(entry.getKey())
                    .append(getString(R.string.plus_operator))
                    .append(currentName1)
                    .append(getString(R.string.equals_operator));
            // Each row pairs the label (contact name, plus_operator, typed name, equals_operator)
            // with the score as text, for example "73.5".
            results.add(new String[] {
                    result.toString(),
                    entry.getValue().toString()
            });
            rowCount++;
            // A new builder for each row, so labels do not run into each other.
            result = new StringBuilder();
        }
        // Set successfully our list with the result
        ResultContactsAdapter adapter = new ResultContactsAdapter(
                this.getActivity(),
                results);

        ((ListView) getView().findViewById(R.id.listView)).setAdapter(adapter);
    }

    ProgressDialog progressBar;
    /**
     * Starts empty and is written back into editText1 by init, so a recreated view in the same
     * fragment instance shows the last name typed.
     */
    private String currentName1 = "";

    /**
     * Sorts map keys by their value in base, highest first; both keys must be present in base,
     * since their values are unboxed.
     */
    private static class ValueComparator implements Comparator<String> {
        Map<String, Double> base;

        public ValueComparator(Map<String, Double> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        @Override
        public int compare(String a, String b) {
            // Ties return -1, so the key being inserted lands before an equal one; the order among
            // equal scores follows the order in which putAll supplies the entries.
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }

    /**
     * Replaced by a new map on each scoring run and read by setResultText.
     */
    private Map<String, Double> mapResult = new HashMap<>();

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults means the request was cancelled; only a grant reruns scoring
            // and listing, and a denial leaves the list as it was.
            case REQUEST_CODE_ASK_PERMISSIONS_EXPORT_CONTACTS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, compute with the contacts
                    computeCompatibilitiesWithContacts(getContext());
                    setResultText();
                }
                break;
            default:
                // ignored
                break;
        }
    }
}
