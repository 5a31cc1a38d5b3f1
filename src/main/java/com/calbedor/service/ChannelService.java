/*
 * Manages the channel catalogue stored as channels.xml under the root folder, together with the
 * user's ordered subscription list. loadChannelsInfo refreshes the file and each channel icon when
 * online, then parses it; every lookup method parses the file again instead of caching it.
 * Subscriptions live in the load_subscribe preferences as comma-joined ids plus an is_first_start
 * flag. Until saveSubscribe has run once, getChannelList returns the top-level channels, those
 * with parent 0. A channel's server path and local folder are derived from its path attribute and
 * its id.
 */
package com.calbedor.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.cssn.manage.SysSettingHelper;
import com.calbedor.persistent.Channel;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.HttpClient;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.util.XMLHelper;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 栏目信息 channels.xml 与订阅的栏目 */
public class ChannelService {
	/**
	 * Preference key for the comma-joined subscribed channel ids.
	 */
	private static final String SUBSCRIBE = "subscribe";
	private Context m_oContext;

	public ChannelService(Context _context) {
		m_oContext = _context;
	}

	private String getChannelsPath() {
		return FilePathHelper.getRootFilePath() + File.separator + "channels.xml";
	}

	/** 在线时下载channels.xml与栏目图标 */
	public void loadChannelsInfo() throws Exception {
		// When offline nothing is downloaded, and the existing local channels.xml is used as it
		// is.
		if (Tool.isOnline(m_oContext)) {
			String sAddress = SysSettingHelper.getWCMAddress(m_oContext);
			// The download result is ignored; after a failed fetch the icon loop reads whatever
			// file is already on disk.
			HttpClient.post(sAddress + "channels.xml", getChannelsPath());
			for (Channel channel : getAllChannels()) {
				if (!StringHelper.isEmpty(channel.getIcon())) {
					// Icon paths are relative to the server address and are saved as
					// root/channelId/fileName.
					HttpClient.post(sAddress + channel.getIcon(), getChannelIconPath(channel));
				}
			}
		}
		// The final parse makes a missing or malformed file reach the caller as an exception, even
		// when offline.
		getAllChannels();
	}

	private List<Channel> getAllChannels() throws Exception {
		List<Channel> list = new ArrayList<Channel>();
		// id and pid must parse as integers; a missing attribute yields an empty string, so
		// parseInt throws and the whole list fails.
		for (Element e : XMLHelper.elements(XMLHelper.parse(getChannelsPath()), "channel")) {
			list.add(new Channel(Integer.parseInt(e.getAttribute("id")), e.getAttribute("n"),
					e.getAttribute("t"), Integer.parseInt(e.getAttribute("pid")), e.getAttribute("path"),
					e.getAttribute("icon"), e.getAttribute("lmt")));
		}
		return list;
	}

	/** 订阅的栏目；首次启动时为所有一级栏目 */
	public List<Channel> getChannelList() {
		List<Channel> list = new ArrayList<Channel>();
		try {
			SharedPreferences sp = m_oContext.getSharedPreferences("load_subscribe", Context.MODE_PRIVATE);
			// Defaults to true until saveSubscribe has stored a list.
			if (sp.getBoolean("is_first_start", true)) {
				return getFirstlevelChannels();
			}
			List<Channel> all = getAllChannels();
			// Order follows the saved ids, not the file. The trailing comma from saveSubscribe
			// gives no empty token, because split drops trailing empty strings. Example: "3,1,"
			// gives channel 3 and then channel 1; an id missing from the file is skipped.
			for (String id : sp.getString(SUBSCRIBE, "").split(",")) {
				for (Channel channel : all) {
					if (id.equals(String.valueOf(channel.getId()))) {
						list.add(channel);
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is only printed, and the caller receives an empty list.
			e.printStackTrace();
		}
		return list;
	}

	/** 保存订阅栏目的顺序 */
	public void saveSubscribe(List<Channel> _channels) {
		StringBuilder ids = new StringBuilder();
		for (Channel channel : _channels) {
			ids.append(channel.getId()).append(',');
		}
		// Saving also clears is_first_start, so from then on getChannelList follows this list,
		// even when it is empty.
		m_oContext.getSharedPreferences("load_subscribe", Context.MODE_PRIVATE).edit()
				.putString(SUBSCRIBE, ids.toString()).putBoolean("is_first_start", false).commit();
	}

	public List<Channel> getFirstlevelChannels() throws Exception {
		List<Channel> list = new ArrayList<Channel>();
		for (Channel channel : getAllChannels()) {
			if (channel.getParent() == 0) {
				list.add(channel);
			}
		}
		return list;
	}

	public Channel findById(int _id) throws Exception {
		for (Channel channel : getAllChannels()) {
			if (channel.getId() == _id) {
				return channel;
			}
		}
		// Returns null when no channel has this id.
		return null;
	}

	public String getChannelIconPath(Channel _channel) {
		return FilePathHelper.getLocalPath(_channel.getIcon(), _channel.getId(), m_oContext);
	}

	public String getServerChannelPath(int _id) throws Exception {
		// An unknown id makes findById return null, so this call throws NullPointerException.
		return SysSettingHelper.getWCMAddress(m_oContext) + findById(_id).getPath();
	}

	public String getLocalChannelPath(int _id) {
		// Uses the same root/channelId layout as FilePathHelper.getLocalPath, so a channel's
		// documents.xml and its detail files sit in one folder.
		return FilePathHelper.getRootFilePath() + File.separator + _id;
	}
}
