/*
 * Lists phone country codes read from a bundled JSON asset and returns the chosen code to the
 * activity. onCreateView inflates the layout, and initView loads country_code.json into a
 * JSONArray. It then passes the array to the adapter with this fragment as listener and attaches a
 * vertical list. When the adapter reports a choice through onCountryCodeSelect, the code is stored
 * on MemberActivity and the page closes with a back press. The phone page can then read the code
 * when it resumes.
 */
package com.galmebex.mobile.member.view.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.view.adapter.PhoneCountryCodeAdapter;
import com.galmebex.mobile.member.view.adapter.PhoneCountryCodeListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class PhoneCountryCodeFragment extends Fragment implements PhoneCountryCodeListener {

    RecyclerView recyclerView_country_code;
    private JSONArray mCountryCodeList;
    PhoneCountryCodeAdapter mAdapter;

    /**
     * Reads the whole asset line by line as UTF-8, adding a newline after each line, and parses
     * the text as one JSON array. A missing file or malformed JSON throws to the caller.
     */
    private JSONArray getCountryCodeList(Context context) throws Exception {
        InputStream is = context.getAssets().open("country_code.json");
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line;
        while((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        is.close();
        br.close();
        return new JSONArray(sb.toString());
    }

    private void initView(View rootView) {
        recyclerView_country_code = (RecyclerView) rootView.findViewById(R.id.recyclerView_country_code);
        // Any read or parse failure is printed and leaves the list without an adapter, so it shows
        // nothing.
        try {
            mCountryCodeList = getCountryCodeList(getActivity());
            mAdapter = new PhoneCountryCodeAdapter(mCountryCodeList, this);
            recyclerView_country_code.setAdapter(mAdapter);
            recyclerView_country_code.setLayoutManager(new LinearLayoutManager(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountryCodeSelect(String code) {
        // Does nothing when detached or hosted by another activity. The back press returns to the
        // page that opened this list.
        if (isAdded() && getActivity() instanceof MemberActivity) {
            ((MemberActivity) getActivity()).setPhoneCountryCode(code);
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_country_code, container, false);

        initView(rootView);

        return rootView;
    }
}
