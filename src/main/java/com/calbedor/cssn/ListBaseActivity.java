/*
 * Base class for channel list pages. initHandler must run before setData, because setData's worker
 * thread sends its result to the Handler that initHandler creates. initHandler also puts the
 * shared adapter on a grid for type "pic" or on the pull-to-refresh list otherwise. showData runs
 * through that Handler: page 1 replaces the documents, later pages append, and the header shows
 * the first document with an icon. Pull-to-refresh reloads page 1, and the footer asks for the
 * next page.
 */
package com.calbedor.cssn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.cssn.asyncimage.AsyncImageLoader;
import com.calbedor.cssn.asyncimage.MyImageCallback;
import com.calbedor.persistent.Channel;
import com.calbedor.persistent.Document;
import com.calbedor.service.ChannelService;
import com.calbedor.service.DocumentService;
import com.calbedor.util.StringHelper;
import com.calbedor.widget.CMyRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目列表页基类：分页加载栏目文档，pic类型显示图片网格，其余显示可下拉刷新的列表
 */
public class ListBaseActivity extends BaseActivity implements CMyRefreshListView.OnRefreshListener {
	protected CMyRefreshListView m_oPullRefreshListView;
	protected ListView m_oItemlist;
	protected View m_oTopHeadLayout;
	protected GridView m_oGridViewlist;
	protected RelativeLayout loading_layout;
	protected RelativeLayout m_oGridViewLoading;
	protected int m_nCurrChannelID;
	protected String m_sCurrChnlListType;

	private Handler m_oHandler;
	private AsyncImageLoader m_oImageLoader;
	/**
	 * Read by the adapter and changed only in showData, which runs on the thread whose looper the
	 * Handler was created on.
	 */
	private List<Document> m_aDocs = new ArrayList<Document>();
	// 已加载的最后一页
	private int m_nPage = 1;

	/**
	 * Positions map straight to indices in m_aDocs and serve as item ids.
	 */
	private final BaseAdapter m_oAdapter = new BaseAdapter() {
		public int getCount() {
			return m_aDocs.size();
		}

		public Object getItem(int _position) {
			return m_aDocs.get(_position);
		}

		public long getItemId(int _position) {
			return _position;
		}

		public View getView(int _position, View _view, ViewGroup _parent) {
			// The list type decides the row layout; it is read on every call, so it must not
			// change after the adapter is attached, or recycled rows would have the wrong layout.
			boolean bPic = isPic();
			if (_view == null) {
				_view = getLayoutInflater().inflate(bPic ? R.layout.doc_grid_item : R.layout.doc_list_item, _parent, false);
			}
			Document doc = m_aDocs.get(_position);
			((TextView) _view.findViewById(R.id.item_title)).setText(doc.getTitle());
			if (bPic) {
				showImage((ImageView) _view.findViewById(R.id.item_image), doc.getIcon());
			}
			return _view;
		}
	};

	/**
	 * Runs the inherited onCreate, for subclasses to call at the start of their own setup.
	 */
	protected void activityCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
	}

	private boolean isPic() {
		return "pic".equals(m_sCurrChnlListType);
	}

	private void showImage(ImageView _view, String _url) {
		// The tag is set to the URL first so that MyImageCallback shows a late download only if
		// this view still wants that URL. A cached file is shown at once; otherwise null clears
		// the old bitmap until the download arrives.
		_view.setTag(_url);
		_view.setImageBitmap(m_oImageLoader.loadBitmap(_url, m_nCurrChannelID, _view, new MyImageCallback()));
	}

	/** 列表底部的“加载更多”：加载下一页 */
	protected void initBottomMoreLayout() {
		TextView oMore = new TextView(this);
		oMore.setText("加载更多");
		oMore.setGravity(Gravity.CENTER);
		oMore.setPadding(0, 30, 0, 30);
		oMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the page after the last one loaded; m_nPage advances only when that
				// page returns documents. For example, with m_nPage 3 this loads page 4, and an
				// empty page 4 leaves it at 3.
				setData(m_nPage + 1);
			}
		});
		// Passing false makes the footer unselectable, so it is not reported as a list item.
		m_oItemlist.addFooterView(oMore, null, false);
	}

	/** 点击文档打开详细页面；头部、底部没有文档 */
	protected void setOnListItemClickListener(AdapterView _view) {
		_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// instanceof also rejects a null item, so taps on rows without a document do
				// nothing.
				Object o = parent.getItemAtPosition(position);
				if (o instanceof Document) {
					CollectionsListActivity.openDocDetailPage(ListBaseActivity.this, (Document) o);
				}
			}
		});
	}

	/** 按栏目类型选用网格或列表，加载结果在主线程显示 */
	protected void initHandler() {
		m_oImageLoader = new AsyncImageLoader(this);
		(isPic() ? m_oGridViewlist : m_oItemlist).setAdapter(m_oAdapter);
		(isPic() ? m_oPullRefreshListView : m_oGridViewlist).setVisibility(View.GONE);
		// The Handler binds to the looper of the thread calling initHandler; arg1 carries the page
		// number and obj carries the document list.
		m_oHandler = new Handler() {
			@Override
			public void handleMessage(Message _msg) {
				// obj is null when loading failed, and showData handles that case.
				showData((List<Document>) _msg.obj, _msg.arg1);
			}
		};
	}

	/** 在线程中加载第_page页：第1页替换列表，之后的页追加 */
	protected void setData(final int _page) {
		new Thread() {
			@Override
			public void run() {
				List<Document> docs = null;
				try {
					Channel oChannel = new ChannelService(getApplicationContext()).findById(m_nCurrChannelID);
					docs = new DocumentService(getApplicationContext()).queryDocuments(oChannel, _page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after a failure, with null documents, so the loading
				// indicators and refresh state are cleared in every case.
				m_oHandler.obtainMessage(1, _page, 0, docs).sendToTarget();
			}
		}.start();
	}

	private void showData(List<Document> _docs, int _page) {
		loading_layout.setVisibility(View.GONE);
		m_oGridViewLoading.setVisibility(View.GONE);
		m_oPullRefreshListView.onRefreshComplete();
		// 加载失败时保留原列表
		if (_docs == null) {
			return;
		}
		if (_page == 1) {
			m_aDocs.clear();
		}
		// A first page always sets m_nPage, even when empty; a later page sets it only if it has
		// documents. For example, an empty page 1 clears the list and resets m_nPage to 1.
		if (_page == 1 || _docs.size() > 0) {
			m_nPage = _page;
		}
		m_aDocs.addAll(_docs);
		m_oAdapter.notifyDataSetChanged();
		showTopHead();
	}

	/** 头部显示第一个有图片的文档 */
	private void showTopHead() {
		// The header is hidden first and stays hidden when no document has a non-empty icon.
		View oHead = m_oTopHeadLayout.findViewById(R.id.top_head);
		oHead.setVisibility(View.GONE);
		for (final Document doc : m_aDocs) {
			if (!StringHelper.isEmpty(doc.getIcon())) {
				((TextView) oHead.findViewById(R.id.item_title)).setText(doc.getTitle());
				showImage((ImageView) oHead.findViewById(R.id.item_image), doc.getIcon());
				oHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CollectionsListActivity.openDocDetailPage(ListBaseActivity.this, doc);
					}
				});
				oHead.setVisibility(View.VISIBLE);
				return;
			}
		}
	}

	/**
	 * Pulling down reloads page 1, which replaces the whole list.
	 */
	public void onRefresh() {
		setData(1);
	}
}
