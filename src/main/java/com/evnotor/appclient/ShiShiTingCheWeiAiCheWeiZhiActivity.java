/*
 * Lets the user photograph a parking spot with the camera app and browse those photos. Tapping
 * textView1 picks a millisecond-based file name, keeps it in FileName, which also survives
 * recreation through onSaveInstanceState, and starts capture request 0. onActivityResult loads
 * that file, shows it scaled to 30% and calls SelectGridViewImages. That method recreates the
 * folder if it is missing, rebuilds listpath newest first, hands it to a new Myadapter, sets
 * SCAN_PATH and restarts the media scanner. conn is shared by startScan, onMediaScannerConnected,
 * onScanCompleted and onDestroy, and the synchronized methods among them guard its replacement and
 * release. mHandler turns message codes into toasts for the delete button.
 */
package com.evnotor.appclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes photos into the EVNOTOR/SHISHITINGCHEWEI folder on external storage, lists them in a grid,
 * previews a chosen one, and can delete the whole folder. The media scanner is pointed at the
 * newest listed file.
 */
public class ShiShiTingCheWeiAiCheWeiZhiActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient
{

    /* 保存文件的MIME类型 */
    private static final String FILE_TYPE = "image/*";
    /**
     * Replaced by a new instance on every call to SelectGridViewImages.
     */
    Myadapter adapter; // 自定义的适配器
    // 扫描位置
    private String SCAN_PATH;
    private ImageView imageView1;
    private Button button1;
    private TextView textView1;
    private Uri imageUri;
    private String FileName;
    private GridView gridView1;
    private MediaScannerConnection conn;
    /**
     * Full paths in display order, newest first; the same list object goes to the adapter, so a
     * grid position indexes both alike.
     */
    List<Object> listpath;
    public String[] allFiles;// 文件名字数组
    private String savedFilePath;// 保存的文件路径

    /**
     * Code 0 is sent by DeleteFile when a path does not exist, and code 1 after every
     * delete-button press, so a missing folder produces both toasts, 0 then 1.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    Toast.makeText(getApplicationContext(), "文件或文件夹不存在", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            FileName = savedInstanceState.getString("FileName"); // the camera may still be writing it
        setContentView(R.layout.activity_shi_shi_ting_che_wei_ai_che_wei_zhi);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        button1 = (Button) findViewById(R.id.button1);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // A camera request is started only while external storage is mounted.
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED))
                {
                    // Sorting these names as strings keeps time order only while every name has
                    // the same number of digits.
                    FileName = System.currentTimeMillis() + ".jpg";// 用时间作为文件名，确保唯一性

                    String photoPath = Environment.getExternalStorageDirectory()
                            .toString() + "/EVNOTOR/SHISHITINGCHEWEI/" + FileName;
                    File photo = new File(photoPath);
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动拍照应用程序;
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)); // 拍照后的路径放到uri中;
                    imageUri = Uri.fromFile(photo);
                    // Request code 0 is the only one onActivityResult handles.
                    startActivityForResult(it, 0);

                } else
                {
                    Toast.makeText(ShiShiTingCheWeiAiCheWeiZhiActivity.this,
                            "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
                }
            }
        });
        button1.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                String folderPath = Environment.getExternalStorageDirectory()
                        .toString() + "/EVNOTOR/SHISHITINGCHEWEI/";
                File dir = new File(folderPath);
                // DeleteFile removes the folder itself as well; SelectGridViewImages then
                // recreates it empty through mkdirs.
                DeleteFile(dir);
                mHandler.sendEmptyMessage(1);
                SelectGridViewImages();
                imageView1.setImageResource(R.drawable.tingchewei);
            }
        });
        SelectGridViewImages();
    }

    private void SelectGridViewImages()
    {
        listpath = new ArrayList<Object>();
        gridView1 = (GridView) findViewById(R.id.gridView1);
        String folderPath = Environment.getExternalStorageDirectory()
                .toString() + "/EVNOTOR/SHISHITINGCHEWEI/";
        File dir = new File(folderPath);
        if (!dir.exists())
        {
            // mkdirs also creates the EVNOTOR parent when it is missing.
            dir.mkdirs();
        }

        final File folder = new File(folderPath);

        // list returns null when the path is not a readable directory; every file is listed
        // whatever its extension.
        allFiles = folder.list(); /* 列文件名 */
        if (allFiles == null)
        {
            allFiles = new String[0];
        }
        Arrays.sort(allFiles); // names are times, so the newest photo comes last
        // Walks the names back to front, so grid position 0 is the newest photo.
        for (int i = allFiles.length; i > 0; i--)
        {
            // For sorted names [a, b, c], i runs 3, 2, 1 and listpath becomes [c, b, a].
            listpath.add(Environment.getExternalStorageDirectory().toString() + "/EVNOTOR/SHISHITINGCHEWEI/" + allFiles[i - 1]);

        }
        if(allFiles.length>0)
        {
            // The last sorted name is the newest photo, the same one shown at grid position 0.
            SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/EVNOTOR/SHISHITINGCHEWEI/" + allFiles[allFiles.length - 1];
        }
        // Runs on every reload, so a reload replaces any scanner connection still open.
        startScan(); // 扫描图片

        adapter = new Myadapter(getApplicationContext());
        adapter.setData(listpath);
        gridView1.setAdapter(adapter);
        // 设置间隔
        gridView1.setVerticalSpacing(20);
        adapter.notifyDataSetChanged();
        // 为gridview设置事件
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(
                    AdapterView<?> parent,
                    View v,
                    int position,
                    long id)
            {

                // 网格按倒序显示，取与显示一致的路径
                String photoPath = listpath.get(position).toString();
                // Decodes the full-size photo and then scales each side to 30%; a 3000x4000 photo
                // becomes 900x1200.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                Matrix matrix = new Matrix();
                matrix.postScale(0.3F, 0.3F);
                Bitmap ResizeBmp = Bitmap.createBitmap(bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true);
                imageView1.setImageBitmap(ResizeBmp);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked, so a cancelled capture still tries to read FileName; if the
        // file is absent, getBitmap throws and the empty catch skips both the preview and the grid
        // reload.
        if (requestCode == 0)
        {
            try
            {
                super.onActivityResult(requestCode, resultCode, data);
                // FileName may have been restored in onCreate when the activity was recreated
                // while the camera app was in front.
                String photoPath = Environment.getExternalStorageDirectory()
                        .toString() + "/EVNOTOR/SHISHITINGCHEWEI/" + FileName;
                File photo = new File(photoPath);
                Uri uri = Uri.fromFile(photo);
                getContentResolver().notifyChange(uri, null);
                ContentResolver cr = this.getContentResolver();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                /** 定义Bitmap计算需要的Matrix对象 */
                Matrix matrix = new Matrix();
                /** 设置缩小对象 */
                matrix.postScale(0.3F, 0.3F);
                /** 生成缩放后的Bitmap对象 */
                Bitmap ResizeBmp = Bitmap.createBitmap(bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true);
                imageView1.setImageBitmap(ResizeBmp);
                // Reloaded after the preview so the new photo appears at grid position 0.
                SelectGridViewImages();

            } catch (Exception e)
            {

            }
        }
    }

    /**
     * getCount reads listpath, so setData must run before the adapter is attached to the grid.
     */
    public class Myadapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Holds the outer listpath object, not a copy, and is set through setData.
         */
        private List<Object> listpath;

        /**
         * Private, but the outer activity can still call it because Myadapter is nested inside it.
         */
        private void setData(List<Object> path)
        {
            listpath = path;
        }

        public Myadapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return listpath.size();
        }

        public Object getItem(int position)
        {
            return listpath.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 子项视图
            View item = convertView != null ? convertView : inflater.inflate(R.layout.listview_image, null);

            ImageView image = (ImageView) item
                    .findViewById(R.id.imageView1);
            // Decoded at 1/8 of full size, then scaled to 1/10 in all, so no full photo is held.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A 4000x3000 photo decodes to about 500x375, and the 0.8 scale then gives 400x300.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(listpath.get(position)
                    .toString(), options);

            /** 定义Bitmap计算需要的Matrix对象 */
            Matrix matrix = new Matrix();
            /** 设置缩小对象 */
            matrix.postScale(0.8F, 0.8F);
            /** 生成缩放后的Bitmap对象 */
            Bitmap ResizeBmp = Bitmap.createBitmap(bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true);

            image.setImageBitmap(ResizeBmp);
            return item;
        }

    }

    /**
     * Encodes the bitmap as PNG into memory first, then writes those bytes to a new
     * millisecond-named .PNG file in the parking-photo folder.
     */
    private void SavePicInLocal(Bitmap bitmap)
    {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        byte[] bt_photo;
        try
        {
            // 先将bitmap转为byte数组，再写入文件
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bt_photo = baos.toByteArray();

            // 检查目录
            String strDirectoryPath = Environment.getExternalStorageDirectory()
                    .toString() + "/EVNOTOR/SHISHITINGCHEWEI";
            File fileDirectory = new File(strDirectoryPath);
            if (!fileDirectory.exists())
            {
                // mkdir() creates only the last folder level, so EVNOTOR must already exist.
                fileDirectory.mkdir();
            }
            savedFilePath = strDirectoryPath
                    + "/"
                    + System.currentTimeMillis() + ".PNG";
            File file = new File(savedFilePath);
            // Removing any existing file first guarantees createNewFile starts from an empty file.
            file.delete();
            if (!file.exists())
            {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // The bytes written are bt_photo, captured before the directory check; this second
            // compress only appends to baos.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bos.write(bt_photo);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (baos != null)
            {
                try
                {
                    bos.flush();
                    baos.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.flush();
                    bos.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (fos != null)
            {
                try
                {
                    bos.flush();
                    fos.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件；若为目录则递归删除其中内容后再删除目录本身
     */
    public void DeleteFile(File file)
    {

        // A missing path posts message 0 and returns; in a recursive call this only skips that
        // entry.
        if (!file.exists())
        {
            mHandler.sendEmptyMessage(0);
            return;
        } else
        {
            if (file.isFile())
            {
                file.delete();
                return;
            } else if (file.isDirectory())
            {
                File[] childFile = file.listFiles();
                // listFiles returns null when the directory cannot be read, and then only the
                // directory itself is tried.
                if (childFile == null || childFile.length == 0)
                {
                    file.delete();
                    return;

                } else
                {
                    // Children are deleted depth-first, so the directory is empty before its own
                    // delete; delete results are ignored, so a child that cannot be removed leaves
                    // its folder in place without any message.
                    for (File f : childFile)
                    {
                        DeleteFile(f);
                    }
                    file.delete();
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shi_shi_ting_che_wei_ai_che_wei_zhi, menu);
        return true;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityResult can still find the photo after the activity is recreated.
        outState.putString("FileName", FileName);
    }

    @Override
    protected synchronized void onDestroy()
    {
        super.onDestroy();
        // Releases any connection still open, for example one that never received a scan
        // completion.
        if (conn != null)
            conn.disconnect();
        conn = null;
    }

    @Override
    public void onMediaScannerConnected()
    {
        // With no photo ever listed SCAN_PATH is null, and the connection then stays open until
        // the next startScan or onDestroy.
        if (SCAN_PATH != null)
            conn.scanFile(SCAN_PATH, FILE_TYPE);
    }

    private synchronized void startScan()
    {
        Log.d("Connected", "----->>success" + conn);
        // Disconnecting the previous connection keeps only one connection held at a time.
        if (conn != null)
        {
            conn.disconnect();
        }
        conn = new MediaScannerConnection(this, this);
        conn.connect();
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri)
    {
        try
        {
            // The URI logged here is the one the media scanner assigned to the scanned file.
            Log.d("onScanCompleted", uri + "----->>success" + conn);
            System.out.println("URI " + uri);

        } finally
        {
            // Clearing conn after disconnecting keeps the next startScan from disconnecting the
            // same connection again. A late callback of an earlier connection, for another path,
            // leaves the current one alone.
            if (conn != null && path.equals(SCAN_PATH))
            {
                conn.disconnect();
                conn = null;
            }
        }

    }
}
