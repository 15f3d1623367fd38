/*
 * Shows the user's saved shipping addresses in a grid and opens the edit screen to add or change
 * one. SelectAddressList fetches the list on create and again after any return from the edit
 * screen, whatever its result. Each row of the response becomes a map for ShopAddressListAdapter,
 * and every map carries the "type" flag taken from the launching intent.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnotor.adapter.ShopAddressListAdapter;
import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAddressListActivity extends Activity {
    private ImageView image_add;
    private GridView gridView1; //地址列表
    /**
     * Comes from the "type" extra and is true when the extra is absent. It is copied into every
     * row map so the adapter can read it.
     */
    private Boolean typeFlag = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address_list);
        gridView1=(GridView)findViewById(R.id.gridView1);
        image_add=(ImageView)findViewById(R.id.image_add);

        typeFlag = getIntent().getBooleanExtra("type", true);

        image_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(ShopAddressListActivity.this,ShopAddressEditActivity.class);
                // Passing id 0 opens the edit screen in add mode.
                intent.putExtra("id", 0);
                startActivityForResult(intent,0x00b);
            }
        });

        SelectAddressList();
    }

    /**
     * Opens the edit screen for an existing address with request code 0x00c. onActivityResult
     * treats this code the same as the add code.
     */
    public void GetStartActivityForResult(int id)
    {
        Intent intent=new Intent(ShopAddressListActivity.this,ShopAddressEditActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent,0x00c);
    }

    /**
     * Posts a signed GetReciveAddressList request for the stored user. The sign and the timestamp
     * field must use the same getTimeStamp value. The grid is replaced only when the response
     * arrives, so the old list stays visible until then.
     */
    public void SelectAddressList()
    {
        int Userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);  //获取userid
        String device_id=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");

        String ACTION="GetReciveAddressList";
        String Timestamp= Tools.getTimeStamp();
        String signTag=Tools.getCheckSign(String.valueOf(Userid), device_id, ACTION, Timestamp, "YOUR_SIGN_KEY");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ACTION",ACTION));
        params.add(new BasicNameValuePair("UserID",String.valueOf(Userid)));
        params.add(new BasicNameValuePair("sign", signTag));
        params.add(new BasicNameValuePair("timestamp", Timestamp));
        try {
            UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(params);
            new GetReciveAddressList().setEntity(urlEntity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_address_list, menu);
        return true;
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    /**
     * Reloads after every return, including a cancel through Back, because neither requestCode nor
     * resultCode is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {

        SelectAddressList();
    }

    private class  GetReciveAddressList extends PostData {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            if(result instanceof  Exception)
            {
                Toast.makeText(ShopAddressListActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(result instanceof String)
                {
                    try
                    {
                        // The body must be a top-level JSON array, and an empty array gives an
                        // empty grid. A row missing any key, or an ID that is not an int, throws
                        // and sends the whole list to the failure toast, so no partial list is
                        // shown.
                        JSONArray array=new JSONArray((String)result);
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        int len=array.length();
                        for(int i=0;i<len;i++)
                        {
                            JSONObject oj=array.getJSONObject(i);
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("AcceptName",oj.getString("AcceptName"));
                            map.put("Address",oj.getString("Address"));
                            map.put("Area",oj.getString("Area"));
                            map.put("ID",oj.getInt("ID"));
                            map.put("PhoneNum",oj.getString("PhoneNum"));
                            map.put("Post_code",oj.getString("Post_code"));
                            map.put("type", ShopAddressListActivity.this.typeFlag);
                            list.add(map);
                        }
                        // A new adapter replaces the previous one on each reload rather than
                        // updating it.
                        gridView1.setAdapter(new ShopAddressListAdapter(ShopAddressListActivity.this, list));
                        return;
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(ShopAddressListActivity.this, "读取订单失败！", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
