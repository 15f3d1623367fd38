/*
 * Lets the user add a new shipping address or edit an existing one, and submits it to the server's
 * ajax endpoint. The "id" extra sets the mode: 0 means add, and any other value first loads that
 * address through GetOneReciveAddress, which fills the form and the region ids. The region row
 * opens a picker for a result, and onActivityResult stores the chosen pid, cid and did, which the
 * submit handler sends later. Submitting checks the form and then posts through EditReciveAddress,
 * which on success returns RESULT_OK to the caller and closes the screen.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotor.utility.Tools;
import com.jalvonix.network.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopAddressEditActivity extends Activity {

    private TextView text_title;
    private EditText acceptname,phonenum,address,zipcode;
    private RelativeLayout layout_area;
    private Button button_tijiao;
    /**
     * Address id from the launching intent. 0 selects add mode, and the same value is sent as
     * addid on submit.
     */
    private int Id=0;
    /**
     * Province, city and district ids kept as strings. They are set by the picker result or by the
     * loaded address and are sent unchanged as pid, cid and did, so they stay null until one of
     * those sets them.
     */
    private String pid,cid,did;
    private TextView text_area;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address_edit);
        text_title=(TextView)findViewById(R.id.text_title);
        acceptname=(EditText)findViewById(R.id.acceptname);
        phonenum=(EditText)findViewById(R.id.phonenum);
        address=(EditText)findViewById(R.id.address);
        zipcode=(EditText)findViewById(R.id.zipcode);
        button_tijiao=(Button)findViewById(R.id.button_tijiao);
        layout_area=(RelativeLayout)findViewById(R.id.layout_area);
        text_area=(TextView)findViewById(R.id.text_area);
        Id=getIntent().getIntExtra("id",0);
        layout_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(ShopAddressEditActivity.this,ShopAddressSelectItemsActivity.class);
                // onActivityResult does not check the request code, so any result returned to this
                // screen is read as a region choice.
                startActivityForResult(intent,0X001);
            }
        });
        // Only the title differs between the two modes; both modes submit through the same
        // EditReciveAddress request.
        if(Id==0)
        {
            text_title.setText("添加收货地址");
        }
        else
        {
            text_title.setText("编辑收货地址");
            // In edit mode this requests the address with id Id, signed with the stored user id
            // and device id. Missing preferences give user id 0 and an empty device id.
            int Userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);  //获取userid
            String DeviceID=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");

            String ACTION="GetOneReciveAddress";
            String Timestamp=Tools.getTimeStamp();
            // The sign is built from user id, device id, action and timestamp, so the timestamp
            // sent below must be this same value.
            String signTag=Tools.getCheckSign(String.valueOf(Userid), DeviceID, ACTION, Timestamp, "YOUR_SIGN_KEY");
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("ACTION",ACTION));
            params.add(new BasicNameValuePair("UserID",String.valueOf(Userid)));
            params.add(new BasicNameValuePair("sign", signTag));
            params.add(new BasicNameValuePair("timestamp", Timestamp));
            params.add(new BasicNameValuePair("OID",String.valueOf(Id)));
            try {
                // If building the entity throws, the exception is only logged, no request is sent
                // and the form stays empty.
                UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(params);
                new GetOneReciveAddress().setEntity(urlEntity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        button_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Checks run in order and stop at the first failure, so each tap shows one error.
                // The zipcode field is never checked and may be empty.
                if(acceptname.length()==0)
                {
                    acceptname.setError("收货人姓名不能为空。");
                }
                else if(phonenum.length()==0)
                {
                    phonenum.setError("手机号码不能为空。");
                }
                else if(text_area.getText().toString().trim().equals("所在地区"))
                {
                    Toast.makeText(ShopAddressEditActivity.this, "请选择所在地区！", Toast.LENGTH_SHORT).show();
                }
                else if(address.length()==0)
                {
                    address.setError("详细地址不能为空。");
                }
                else
                {
                    int Userid = getSharedPreferences("User", MODE_PRIVATE).getInt("ID", 0);  //获取userid
                    String DeviceID=getSharedPreferences("User", MODE_PRIVATE).getString("DeviceID", "");

                    String ACTION="EditReciveAddress";
                    String Timestamp= Tools.getTimeStamp();
                    String signTag=Tools.getCheckSign(String.valueOf(Userid), DeviceID, ACTION, Timestamp, "YOUR_SIGN_KEY");
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("ACTION",ACTION));
                    params.add(new BasicNameValuePair("UserID",String.valueOf(Userid)));
                    params.add(new BasicNameValuePair("sign", signTag));
                    params.add(new BasicNameValuePair("timestamp", Timestamp));
                    // addid is Id, which is 0 when the screen was opened for adding.
                    params.add(new BasicNameValuePair("addid",String.valueOf(Id)));
                    try {
                        // Name and address are percent-encoded as UTF-8 here and then encoded
                        // again by the form entity, while phone and zipcode go in as typed. If
                        // this encoding threw, the acceptname pair would simply be left out.
                        params.add(new BasicNameValuePair("acceptname", URLEncoder.encode(acceptname.getText().toString(),"UTF-8")));
                    } catch (UnsupportedEncodingException e) {

                    }
                    params.add(new BasicNameValuePair("phonenum",phonenum.getText().toString()));
                    params.add(new BasicNameValuePair("pid",pid));
                    params.add(new BasicNameValuePair("cid",cid));

                    params.add(new BasicNameValuePair("did",did));


                    try {
                        params.add(new BasicNameValuePair("address",URLEncoder.encode(address.getText().toString(),"UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    params.add(new BasicNameValuePair("zipcode",zipcode.getText().toString()));

                    try {
                        UrlEncodedFormEntity urlEntity=new UrlEncodedFormEntity(params);
                        // The response is handled in EditReciveAddress.onPostExecute.
                        new EditReciveAddress().setEntity(urlEntity).execute(Tools.getHttpWebUrlName()+"/tools/App_ajax.ashx");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Handles the picker result. When the picker closes without data, the null dereference is
        // caught and the previous ids and label stay. For example, names A, B and C set the label
        // to "A,B,C".
        try {
            pid=data.getExtras().getString("pid");
            cid=data.getExtras().getString("cid");
            did=data.getExtras().getString("did");
            text_area.setText(data.getExtras().getString("pidname")+","+data.getExtras().getString("cidname")+","+data.getExtras().getString("didname"));

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_address_edit, menu);
        return true;
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back finishes the screen without setting a result. The method returns false for every
        // key, Back included.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    /**
     * Loads one address in edit mode and fills the form fields and region ids from it.
     */
    private class  GetOneReciveAddress extends PostData {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            // An Exception result is reported as a network problem.
            if(result instanceof  Exception)
            {
                Toast.makeText(ShopAddressEditActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();

            }
            else
            {
                if(result instanceof String)
                {
                    try
                    {
                        JSONTokener jsonParser=new JSONTokener((String)result);
                        JSONObject json=(JSONObject) jsonParser.nextValue();
                        // If the status is not 1, the method returns without a message and the
                        // form stays empty. Only a parse error, a missing field or a non-String
                        // result reaches the failure toast below.
                        if(json.getInt("status")==1)
                        {
                            acceptname.setText(json.getString("AcceptName"));
                            phonenum.setText(json.getString("PhoneNum"));
                            address.setText(json.getString("Address"));
                            zipcode.setText(json.getString("Post_code"));
                            text_area.setText(json.getString("Area"));
                            // The stored region goes back with the next save unless another is picked.
                            pid=json.optString("Pid",pid);
                            cid=json.optString("Cid",cid);
                            did=json.optString("Did",did);
                        }
                        return;
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(ShopAddressEditActivity.this, "读取收货地址失败！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Submits the form for both add and edit, since both modes send the same action.
     */
    private class  EditReciveAddress extends PostData {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            if(result instanceof  Exception)
            {
                Toast.makeText(ShopAddressEditActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(result instanceof String)
                {
                    try
                    {
                        JSONTokener jsonParser=new JSONTokener((String)result);
                        JSONObject json=(JSONObject) jsonParser.nextValue();
                        // On status 1 the caller gets RESULT_OK and the screen closes after
                        // showing the server's msg. Any other status shows msg and keeps the form
                        // open for correction.
                        if(json.getInt("status")==1)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("abc", "abc");
                            setResult(RESULT_OK, intent);
                            Toast.makeText(ShopAddressEditActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else
                        {
                            Toast.makeText(ShopAddressEditActivity.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // A parsed response returns here whether it succeeded or not, so the
                        // generic toast below fires only for parse errors, a missing status or
                        // msg, or a non-String result.
                        return;
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(ShopAddressEditActivity.this, "提交地址失败！", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
