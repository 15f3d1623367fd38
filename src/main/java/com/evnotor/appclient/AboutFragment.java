/*
 * Offers the same about content as a fragment: the version label, two WebActivity links, an update
 * check and an external website link. Unlike the activity, the update check shows and hides the
 * host's loading view, so the fragment must be attached to a MainActivity. Every Context it uses
 * comes from getActivity(), which is why the reply handler checks that the fragment is still
 * attached before doing anything.
 */
package com.evnotor.appclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotor.utility.Tools;
import com.jalvonix.network.GetData;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView version = (TextView) view.findViewById(R.id.version);
        try {
            // If the package lookup throws, the label keeps the text from fragment_about.
            version.setText("当前版本:"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.cell1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToWeb("http://wx.autoshop.example/menu/company/intro.aspx", "企业简介");
            }
        });

        view.findViewById(R.id.cell2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToWeb("http://wx.autoshop.example/menu/company/company_list.aspx?from=singlemessage&isappinstalled=0", "示例门店");
            }
        });

        view.findViewById(R.id.cell3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new request, with the same address that AboutActivity uses.
                new CheckUpdate().execute(Tools.getHttpWebUrlName()+"/DataProvide/getdate.aspx?ACTION=AndroidUpdateLog");
            }
        });

        view.findViewById(R.id.cell4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.autoshop.example");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        return view;
    }

    /**
     * Opens WebActivity with "url" and "title" extras, using the host activity as the Context for
     * the Intent.
     */
    private void jumpToWeb(String url, String title) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Parses the same JSON reply as AboutActivity's check, but all dialogs and package lookups go
     * through getActivity().
     */
    private class CheckUpdate extends GetData {
        /**
         * Casting to MainActivity throws if the fragment is hosted by another activity.
         */
        @Override
        protected void onPreExecute() {
            ((MainActivity)getActivity()).loading.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Object result) {
            if (getActivity() == null) return; // the fragment was left before the reply
            ((MainActivity)getActivity()).loading.setVisibility(View.GONE);
            // A non-byte result skips parsing and goes straight to the failure dialog.
            if (result instanceof byte[]) {
                try {
                    String jsonString = new String((byte[]) result);
                    JSONTokener jsonTokener = new JSONTokener(jsonString);
                    // A top-level value that is not a JSON object throws here and is caught below.
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    PackageInfo pi= getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 );

                    // If Code is 12 and the installed versionCode is 12, the up-to-date dialog
                    // appears; only a strictly higher code offers the update.
                    if(jsonObject.getInt("Code") > pi.versionCode){
                        new AlertDialog.Builder(getActivity()).setTitle("发现新版本:"+jsonObject.getString("Version")).setMessage(jsonObject.getString("News")).setNegativeButton("更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The fragment's startActivity is used, so this also needs the
                                // fragment to be attached when the button is tapped.
                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(Tools.getHttpWebUrlName()+"/Android/NewAppPackage/EvnotorAppClient.apk")));
                            }
                        }).setPositiveButton("取消",null).show();
                    }
                    else{
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("您已经是最新版本了。").setNegativeButton("确定",null).show();
                    }
                    // Returning here keeps the failure dialog from also appearing after a
                    // successful parse.
                    return;
                } catch (Exception e) { e.printStackTrace();  }
            }
            // Shown for a non-byte result or for any exception caught while parsing.
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("版本获取失败，请重试。").setNegativeButton("确定",null).show();
        }
    }
}
