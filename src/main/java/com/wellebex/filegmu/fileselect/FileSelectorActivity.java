package com.wellebex.filegmu.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.filegmu.JSAPI.LightJSAPI;
import com.wellebex.filegmu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择页：浏览外部存储，选中文件后以RESULT_SELECT_FILE返回filePath
 */
public class FileSelectorActivity extends Activity {
    private File mRootDir;
    private File mCurrentDir;
    private TextView mCurPathTv;
    private FileAdapter mAdapter;
    private List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hlfl_select_activity);
        mCurPathTv = (TextView) findViewById(R.id.txt_cur_path);
        ListView listView = (ListView) findViewById(R.id.file_selector_view);
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                if (file == null) {
                    // 返回上一级
                    showDir(mCurrentDir.getParentFile());
                } else if (file.isDirectory()) {
                    showDir(file);
                } else {
                    Intent data = new Intent();
                    data.putExtra("filePath", file.getAbsolutePath());
                    setResult(LightJSAPI.RESULT_SELECT_FILE, data);
                    finish();
                }
            }
        });
        findViewById(R.id.hlfl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRootDir = Environment.getExternalStorageDirectory();
        showDir(mRootDir);
    }

    @Override
    public void onBackPressed() {
        if (mCurrentDir != null && !mCurrentDir.equals(mRootDir)) {
            showDir(mCurrentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 列出目录内容：非根目录时第一项为返回上一级，其后文件夹在前、文件在后，按名称排序
     */
    private void showDir(File dir) {
        mCurrentDir = dir;
        mCurPathTv.setText(dir.getAbsolutePath());
        mFiles.clear();
        if (!dir.equals(mRootDir)) {
            mFiles.add(null);
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            for (File child : children) {
                if (!child.isHidden()) {
                    mFiles.add(child);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FileSelectorActivity.this).inflate(R.layout.hlfl_item_file, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
            TextView name = (TextView) convertView.findViewById(R.id.file_path);
            File file = mFiles.get(position);
            if (file == null) {
                icon.setImageResource(R.drawable.hlfl_folder_back);
                name.setText("..");
            } else {
                icon.setImageResource(file.isDirectory() ? R.drawable.hlfl_folder : R.drawable.hlfl_common_file);
                name.setText(file.getName());
            }
            return convertView;
        }
    }
}
