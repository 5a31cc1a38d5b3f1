/*
 * Shows the favourites list held in DocumentService.collectionsList and sends each tapped entry to
 * a viewer chosen from its URL. onCreate captures that list, initView binds it to a
 * CollectionsListAdapter, and a row tap passes the matching Document to openDocDetailPage. Detail
 * pages are started with startActivityForResult, so returning from one lands in onActivityResult,
 * which asks the adapter to redraw the same list.
 */
package com.calbedor.cssn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calbedor.cssn.adapter.CollectionsListAdapter;
import com.calbedor.persistent.Document;
import com.calbedor.service.DocumentService;
import com.calbedor.util.StringHelper;

import java.util.List;

public class CollectionsListActivity extends BaseActivity {
    private final String TAG = getClass().getName();

    private ImageView returnView;

    private ListView listView;

    /**
     * The adapter displays this same list object, and row positions index straight into it, so
     * replacing it without building a new adapter would make clicks pick entries other than those
     * shown.
     */
    private List<Document> collections = null;

    private CollectionsListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.collections_list_layout);
        collections = DocumentService.collectionsList;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        returnView = (ImageView) findViewById(R.id.return_view);
        returnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _v) {
                CollectionsListActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.collections_listview);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                // The click position maps one-to-one onto collections because the adapter was
                // built from this very list.
                openDocDetailPage(CollectionsListActivity.this, collections.get(_position));
            }
        });
        // 初始化adapter
        adapter = new CollectionsListAdapter(this, collections);
        // 设置adapter
        listView.setAdapter(adapter);
    }

    /**
     * 打开文档详细信息页面,根据文档链接决定是否是新闻文档详细页面还是非新闻文档详细页面;如果不是http(s)链接，则打开浏览器
     * 1、新闻文档详细页面：指的是链接以shtm,xml,shtml结尾，打开文档的详细信息页面
     * 2、非新闻文档详细页面：指的是文件链接，打开文件文档页面
     * 3、网页详细页面：指的是其余http(s)链接，用WebView打开网页
     */
    public static void openDocDetailPage(Activity _activity, Document _doc) {
        // 声明启动Activity所使用的intent
        Intent intent = new Intent();
        // 传递到详细信息Activity中的Bundle
        Bundle bundle = new Bundle();
        // Empty and non-http(s) URLs only raise a toast and start nothing, so no result callback
        // follows.
        String sDocUrl = _doc.getUrl();
        if (StringHelper.isEmpty(sDocUrl)) {
            Toast.makeText(_activity, "打开失败，文档链接为空。", Toast.LENGTH_SHORT).show();
        } else if (!sDocUrl.startsWith("http://") && !sDocUrl.startsWith("https://")) {
            Toast.makeText(_activity, "打开失败，文档链接不是http或https开头的。", Toast.LENGTH_SHORT).show();
        } else {
            // 新闻详细页面使用的Activity为DocumentDetailActivity
            if (sDocUrl.endsWith(".xml") || sDocUrl.endsWith(".shtml") || sDocUrl.endsWith(".shtm")) {
                intent.setClass(_activity, DocumentDetailActivity.class);
                // 设置是否显示新闻信息
                bundle.putBoolean("showotherinfo", true);
            }// 网页使用用WebView打开
            else if (sDocUrl.startsWith("http://") || sDocUrl.startsWith("https://")) {
                // 如果文档链接是html或htm结尾的，或者不是文件链接，则用WebView打开
                if (sDocUrl.endsWith(".html") || sDocUrl.endsWith(".htm") || (!isFileUrl(sDocUrl))) {
                    intent.setClass(_activity, DocWebViewActivity.class);
                }// 文件链接使用FileDocActivity打开
                else {
                    intent.setClass(_activity, FileDocActivity.class);
                }
            }// 其他链接交给系统浏览器打开
            else {
                intent.setAction(Intent.ACTION_VIEW);
                Uri url = Uri.parse(sDocUrl);
                intent.setData(url);
                _activity.startActivity(intent);
                return;
            }
            // 传递到页面中文档对象
            bundle.putSerializable("doc", _doc);
            // 将Bundle对象传给intent
            intent.putExtras(bundle);
            // 启动另一个Activity
            _activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 判断sUrl是否是文件链接
     */
    private static boolean isFileUrl(String sUrl) {
        // Returns true when the text from the last "/" onward contains a dot. Null, empty, or
        // slash-less input, or a bare site address such as "http://a.com", returns false.
        boolean isFile = false;
        if (!StringHelper.isEmpty(sUrl)) {
            // 判断sUrl的最后一个"/"后面的字符是否有"."这个字符，如果有，则认定为文件链接
            int sub = sUrl.lastIndexOf("/");
            if (sub != -1 && !sUrl.startsWith("//", sub - 1)) {
                if (sUrl.substring(sub).indexOf(".") >= 0) {
                    isFile = true;
                }
            }
        }
        return isFile;
    }

    /**
     * 从详细页面返回后刷新收藏列表
     *
     * @param _requestCode 请求码
     * @param _resultCode  返回码
     * @param _data        返回的附带信息
     */
    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        // 处理Collections
        adapter.notifyDataSetChanged();
        // This runs for every request and result code. The refresh above redraws rows from the
        // list captured in onCreate, and the log records how many favourites that list now holds.
        Log.d(TAG, "刷新收藏列表---->" + collections.size());
    }

}
