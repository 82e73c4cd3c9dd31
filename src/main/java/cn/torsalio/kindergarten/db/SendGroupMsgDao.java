package cn.torsalio.kindergarten.db;

import android.content.Context;
import android.util.Log;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.ChatMessage;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.torsalio.kindergarten.thread.Task;
import cn.torsalio.kindergarten.thread.ThreadPoolManager;
import cn.torsalio.kindergarten.utils.AppConstants;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the sendgroupsmsgbean table, plus chat_message and the media rows keyed by
 * msgId, all in the database of the role that was current when the instance was built.
 */
public class SendGroupMsgDao {
	private Dao<SendGroupsMsgBean, Integer> daoSendGroupMsg;
	private DatabaseHelper dbHelper;
	private static Dao<ChatMessage, Integer> daoChat;
	private static Dao<ContactsGroups, Integer> daoGroups;
	private Context mContext;
	private static SendGroupMsgDao instance;
	private Role role;

	/**
	 * If no role is set, every dao stays null and later calls fail inside their own try blocks.
	 * daoChat and daoGroups are static, so each new instance replaces them for all callers.
	 */
	private SendGroupMsgDao(Context context) {
		this.mContext = context;
		this.role = ZjmApplication.getInstance().getRole();
		if (role != null) {
			dbHelper = DatabaseHelper.getInstance(context, role.getUserId(),
					role.getUserType());
			try {
				daoGroups = dbHelper.getDao(ContactsGroups.class);
				daoChat = dbHelper.getDao(ChatMessage.class);
				daoSendGroupMsg = dbHelper.getDao(SendGroupsMsgBean.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Lazily created and never rebuilt while set. The first caller's context is kept. setInstance
	 * clears it so the next call binds to the then-current role's database.
	 */
	public static SendGroupMsgDao getInstance(Context context) {
		if (instance == null) {
			instance = new SendGroupMsgDao(context);
		}
		return instance;
	}

	public static void setInstance() {
		instance = null;
	}

	/**
	 * True if any row has this msgId. A query failure also yields false.
	 */
	public boolean queryMsgList(String msgId) {
		boolean isExist = false;
		List<SendGroupsMsgBean> listoldMessagebean = new ArrayList<SendGroupsMsgBean>();
		try {
			HashMap<String, Object> conditionMap = new HashMap<String, Object>();
			conditionMap.put("msgId", msgId);
			listoldMessagebean = daoSendGroupMsg
					.queryForFieldValuesArgs(conditionMap);
			if (listoldMessagebean != null && listoldMessagebean.size() > 0) {
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Duplicate check keyed on both dt (as text) and msgId.
	 */
	public boolean queryMsgList(String date, String msgId) {
		boolean isExist = false;
		List<SendGroupsMsgBean> listoldMessagebean = new ArrayList<SendGroupsMsgBean>();
		try {
			HashMap<String, Object> conditionMap = new HashMap<String, Object>();
			conditionMap.put("dt", date);
			conditionMap.put("msgId", msgId);
			listoldMessagebean = daoSendGroupMsg
					.queryForFieldValuesArgs(conditionMap);
			if (listoldMessagebean != null && listoldMessagebean.size() > 0) {
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return isExist;
	}
	/**
	 * 将mqtt传来的消息保存到数据库
	 *
	 */
	public void insertMqttList(final ArrayList<ChatMessage> list, final Event.ItemListEvent event) {
		// 参数合法性检查
		if (list == null || list.size() == 0) {
			return;
		}
		// Messages are stored in list order on the short-task pool. One that already has a row
		// with the same dt and msgId is skipped, and the event is posted once for each newly
		// stored message, not once per batch.
		Task task = new Task<Object>("asynLoadContactsTask") {

			@Override
			public void doTask(Object result) {
				try {
					// 顺序插入到数据库
					for (int i = 0; i < list.size(); i++) {
						ChatMessage bean = list.get(i);
						boolean ismsgExist = queryMsgList(
								String.valueOf(bean.getDt()), bean.getMsgId());
						if (!ismsgExist) {
							// mqtt推送发送的消息
							bean.setMsgType("1");

							// A null, empty or "0" group id counts as a single chat. It is set to
							// "0" before updateChatMsg, which branches on exactly "0".
							if (bean.getGroupId() == null
									|| bean.getGroupId().equals("")
									|| bean.getGroupId().equals("0")) {

								bean.setGroupId("0");
								bean.setGroupType(0);

								// For single chats, updateChatMsg first deletes earlier
								// chat_message rows from the same sender, so each sender keeps
								// only its latest row there.
								updateChatMsg(bean);

								SendGroupsMsgBean sendbean = new SendGroupsMsgBean();
								sendbean.setGropuId("0");
								sendbean.setGroupType(0);
								sendbean.setMessageType(bean.getMessageType());
								sendbean.setMsgId(String.valueOf(bean.getMsgId())); // 本地消息id
								sendbean.setMsgType("1");// 消息类型

								sendbean.setReceiverId(String.valueOf(role // 接收者id
										.getUserId()));
								sendbean.setReceiverType(role.getUserType());
								sendbean.setRecevierName(String.valueOf(role
										.getUserName()));
								sendbean.setSenderId(bean.getSenderId());
								sendbean.setSenderName(bean.getSenderName());
								sendbean.setSenderThumb(bean.getSenderThumb());
								sendbean.setSendType(bean.getSendType());
								sendbean.setSenderType(bean.getSenderType());
								sendbean.setSubSendType(bean.getSubSendType());
								sendbean.setContent(bean.getContent()); // 消息
								sendbean.setDt(bean.getDt());
								sendbean.setTitle(bean.getTitle());
								sendbean.setIsReaded(0);
								sendbean.setTid(bean.getTid());
								sendbean.setIsreadaudio(0);
								sendbean.setExt(bean.getExt());
								sendbean.setImages(bean.getImages());
								sendbean.setAudios(bean.getAudios());

								daoSendGroupMsg.create(sendbean);

							} else {
								// 更新Chat_message表
								updateGroupChatMsg(bean);

								SendGroupsMsgBean sendbean = new SendGroupsMsgBean();
								sendbean.setGropuId(bean.getGroupId());
								sendbean.setGroupName(bean.getGroupName());
								sendbean.setGroupThumb(bean.getGroupThumb());
								sendbean.setGroupType(bean.getGroupType());
								sendbean.setMsgType("1");
								sendbean.setMsgId(bean.getMsgId()); // 本地消息id
								sendbean.setTid(bean.getTid());
								sendbean.setMessageType(bean.getMessageType());
								sendbean.setReceiverId(String.valueOf(role // 接收者id
										.getUserId()));
								sendbean.setSenderId(bean.getSenderId());
								sendbean.setSenderName(bean.getSenderName());
								sendbean.setSenderThumb(bean.getSenderThumb());
								sendbean.setSenderType(bean.getSenderType());
								sendbean.setSendType(bean.getSendType());
								sendbean.setSubSendType(bean.getSubSendType());
								sendbean.setContent(bean.getContent()); // 消息

								//判断图片和语音消息的消息内容
								if(bean.getSendType() == 3){
									if(bean.getMessageType() <= 4) {
										if (bean.getImages() != null && bean.getImages().size() > 0) {
											sendbean.setContent("[图片]");
										}
										if (bean.getAudios() != null && bean.getAudios().size() > 0) {
											sendbean.setContent("[音频]");
										}
									}
								}

								sendbean.setUrl(bean.getUrl());
								sendbean.setIsReaded(0);
								sendbean.setIsSending(1);
								sendbean.setDt(bean.getDt());
								sendbean.setTitle(bean.getTitle());
								sendbean.setIsreadaudio(0);
								sendbean.setExt(bean.getExt());
								sendbean.setImages(bean.getImages());
								sendbean.setAudios(bean.getAudios());
								daoSendGroupMsg.create(sendbean);

							}

							// Posted only after both the chat_message row and the
							// sendgroupsmsgbean row are written. If either throws, the rest of the
							// batch is abandoned.
							EventBus.getDefault().post(event);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		ThreadPoolManager.getInstance().executeShort(task);
	}
	/**
	 * 将解析的单聊信息保存到chatMessage表
	 *
	 */
	public long updateChatMsg(ChatMessage chatMessage) {
		try {
			if (chatMessage != null) {

				DeleteBuilder<ChatMessage, Integer> deleteBuilder=daoChat.deleteBuilder();
				if(chatMessage.getGroupId().equals("0")){
					deleteBuilder.where().eq("senderId", String.valueOf(chatMessage.getSenderId()));
					deleteBuilder.delete();
				}else{
					deleteBuilder.where().eq("groupId", chatMessage.getGroupId());
					deleteBuilder.delete();

				}

				daoChat.create(chatMessage);

				createImage(chatMessage.getImages(), chatMessage.getMsgId());
				createAudio(chatMessage.getAudios(), chatMessage.getMsgId());

				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 将群聊的信息保存到chatMessage表
	 *
	 */
	public long updateGroupChatMsg(ChatMessage chatMessage) {
		try {
			if (chatMessage != null) {

				daoChat.create(chatMessage);

				createImage(chatMessage.getImages(), chatMessage.getMsgId());
				createAudio(chatMessage.getAudios(), chatMessage.getMsgId());

				return 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Stamps every image with the owning msgId, which queryImage(msgId) later matches on.
	 */
	private void createImage(List<Image> images, String msgId)
			throws Exception {
		if (images != null && images.size() > 0) {
			for (Image image : images) {
				image.setForeign_id(msgId);
				MediaDB.getInstance(mContext).createImage(image);
				MediaDB.getInstance(mContext).queryImage(msgId).size();

			}
		}
	}

	/**
	 *
	 * @notes 修改发送状态和消息id
	 */
	public void updateMsgStatus(String msgId, String newMsgId, int isSending,
			long dt) {

		// Once a send completes, the local msgId is replaced by newMsgId. The audio
		// and image rows are re-pointed from the same old id so the media stays linked to the
		// message. isSending is an int, so concatenating it cannot break the statement.
		String sql = "UPDATE sendgroupsmsgbean SET isSending = " + isSending
				+ ", msgId = ? WHERE msgId = ?;";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(sql,
				new Object[] { newMsgId, msgId });

		String audiosql = "UPDATE audio SET foreign_id = ? WHERE foreign_id = ?;";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(audiosql,
				new Object[] { newMsgId, msgId });

		String imagesql = "UPDATE image SET foreign_id = ? WHERE foreign_id = ?;";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(imagesql,
				new Object[] { newMsgId, msgId });

	}

	/**
	 *
	 * @notes 修改图片url
	 */
	public void updateMsgImage(String msgId, String originalUrl, String thumbUrl) {

		// original takes originalUrl and thumb takes thumbUrl, for every image of the message.
		String sql = "UPDATE image SET original = ?, thumb = ? WHERE foreign_id = ? ; ";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(sql,
				new Object[] { originalUrl, thumbUrl, msgId });

	}

	/**
	 *
	 * @notes 修改语音url
	 */
	public void updateMsgAudio(String msgId, String audioUrl) {

		String sql = "UPDATE audio SET url = ? WHERE foreign_id = ? ; ";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(sql,
				new Object[] { audioUrl, msgId });

	}

	/**
	 * Same foreign-key stamping as createImage. The id returned by MediaDB is only logged, and a
	 * failed insert does not stop the loop.
	 */
	private void createAudio(List<Audio> audios, String msgId)
			throws Exception {
		if (audios != null && audios.size() > 0) {
			for (Audio audio : audios) {
				audio.setForeign_id(msgId);
				long id = MediaDB.getInstance(mContext).createAudio(audio);
				if (id > 0) {
					Log.e("SendGroupMsgDao", "Audio插入语音成功");
				} else {
					Log.e("SendGroupMsgDao", "Audio插入语音失败");
				}

				MediaDB.getInstance(mContext).queryAudio(msgId).size();

			}
		}
	}
	/**
	 *
	 * @notes 更新语音已读状态
	 */
	public void updateUnReadForAudio(String msgId) {
		// Marks the audio of this message as played. It does not touch isReaded.
		String sql = "UPDATE sendgroupsmsgbean  SET isreadaudio  =  1 WHERE msgId = ? ";
		dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(sql,
				new Object[] { msgId });
	}

	/**
	 *
	 * @notes 查询最新的消息列表
	 *
	 */
	public ArrayList<SendGroupsMsgBean> queryNewMessageList(int isRead) {

		ArrayList<SendGroupsMsgBean> listSendGroupsMsg = new ArrayList<SendGroupsMsgBean>();
		try {

			// Builds the conversation list. Rows are grouped by gropuId, and the "0" bucket is
			// split again by senderId. Every query is ordered by dt descending, so get(0) in a
			// bucket is its newest message and stands for the conversation. The unread count is
			// the number of rows in the bucket with isReaded 0.
			HashMap<String, List<SendGroupsMsgBean>> map = new HashMap<String, List<SendGroupsMsgBean>>();

			daoSendGroupMsg = dbHelper.getDao(SendGroupsMsgBean.class);
			Dao<ContactsInformation, Integer> daoFriend = dbHelper
					.getDao(ContactsInformation.class);
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();
			Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
			// With isRead 0, only single chats of groupType 0 and group chats of groupType 20 are
			// listed. Otherwise every groupType except 22 is listed.
			if (isRead == 0) {
				where.or(where.and(where.eq("sendType", "1"),
						where.eq("groupType", "0")), where.and(
						where.eq("sendType", "3"), where.eq("groupType", "20")));
			}else{
				where.or(where.and(where.eq("sendType", "1"),
						where.ne("groupType", "22")), where.and(
						where.eq("sendType", "3"), where.ne("groupType", "22")));
			}

			queryBuilder.orderBy("dt", false);

			List<SendGroupsMsgBean> listcontactsgroup = queryBuilder.query();
			if (listcontactsgroup != null && listcontactsgroup.size() > 0) {
				for (SendGroupsMsgBean sendGroupsMsgBean : listcontactsgroup) {

					if (map.containsKey(String.valueOf(sendGroupsMsgBean
							.getGropuId()))) {
						map.get(String.valueOf(sendGroupsMsgBean.getGropuId()))
								.add(sendGroupsMsgBean);
					} else {
						List<SendGroupsMsgBean> list = new ArrayList<SendGroupsMsgBean>();
						list.add(sendGroupsMsgBean);
						map.put(String.valueOf(sendGroupsMsgBean.getGropuId()),
								list);
					}
				}
			}
			Set<Map.Entry<String, List<SendGroupsMsgBean>>> sets = map.entrySet();
			for (Map.Entry<String, List<SendGroupsMsgBean>> entry : sets) {
				SendGroupsMsgBean sendGroupsMsgBean = entry.getValue().get(0);

				// The single-chat bucket is queried again without the groupType filter, so it
				// holds every sendType 1 row with gropuId "0", grouped per sender.
				if (sendGroupsMsgBean.getGropuId().equals("0")) {

					QueryBuilder<SendGroupsMsgBean, Integer> groupQueryBuilder = daoSendGroupMsg
							.queryBuilder();
					Where<SendGroupsMsgBean, Integer> swhere = groupQueryBuilder
							.where();

					swhere.and(swhere.eq("sendType", "1"),
							swhere.eq("gropuId", "0"));
					groupQueryBuilder.orderBy("dt", false);
					List<SendGroupsMsgBean> slistcontactsgroup = groupQueryBuilder
							.query();
					HashMap<String, List<SendGroupsMsgBean>> smap = new HashMap<String, List<SendGroupsMsgBean>>();
					if (slistcontactsgroup != null
							&& slistcontactsgroup.size() > 0) {

						for (SendGroupsMsgBean sGroupsMsgBean : slistcontactsgroup) {

							if (smap.containsKey(String.valueOf(sGroupsMsgBean
									.getSenderId()))) {
								smap.get(
										String.valueOf(sGroupsMsgBean
												.getSenderId())).add(
										sGroupsMsgBean);
							} else {
								List<SendGroupsMsgBean> list = new ArrayList<SendGroupsMsgBean>();
								list.add(sGroupsMsgBean);
								smap.put(
										String.valueOf(sGroupsMsgBean
												.getSenderId()), list);
							}
						}
						Set<Map.Entry<String, List<SendGroupsMsgBean>>> hashMap = smap
								.entrySet();

						for (Map.Entry<String, List<SendGroupsMsgBean>> sentry : hashMap) {
							SendGroupsMsgBean ssendGroupsMsgBean = sentry
									.getValue().get(0);

							String senderId = String
									.valueOf(ssendGroupsMsgBean.getSenderId());
							QueryBuilder<ContactsInformation, Integer> queryBuilderFriend = daoFriend
									.queryBuilder();
							Where<ContactsInformation, Integer> whereFriend = queryBuilderFriend
									.where();
							// Name and thumb are refreshed from the contact whose id and type
							// match the sender. With no match, the stored values stay.
							whereFriend.and(whereFriend.eq("id", senderId),
									whereFriend.eq("type",
											ssendGroupsMsgBean.getSenderType()));
							List<ContactsInformation> list = queryBuilderFriend
									.query();
							if (list != null && list.size() > 0) {
								if (list.get(0) != null) {
									ContactsInformation contactsInformation = list
											.get(0);
									ssendGroupsMsgBean
											.setSenderName(contactsInformation
													.getName());
									ssendGroupsMsgBean
											.setSenderThumb(contactsInformation
													.getAvatarThumb());
								}
							}
							int m = smap.get(
									String.valueOf(ssendGroupsMsgBean
											.getSenderId())).size();
							int mcount = 0;
							for (int i = 0; i < m; i++) {
								if (smap.get(
										String.valueOf(ssendGroupsMsgBean
												.getSenderId())).get(i)
										.getIsReaded() == 0) {
									mcount++;
								}
							}

							ssendGroupsMsgBean.setUnreadcount(mcount + "");
							listSendGroupsMsg.add(ssendGroupsMsgBean);

						}

					}

				} else {
					// Group name and thumb come from ContactsGroups when the group is found there.
					QueryBuilder<ContactsGroups, Integer> contactsGroupsBuilder = daoGroups
							.queryBuilder();
					contactsGroupsBuilder.where().eq("id",
							sendGroupsMsgBean.getGropuId());
					List<ContactsGroups> groupList = contactsGroupsBuilder
							.query();

					if (groupList != null && groupList.size() > 0) {

						if (groupList.get(0) != null) {

							ContactsGroups groups = groupList.get(0);

							sendGroupsMsgBean.setGroupThumb(groups.getThumb());
							sendGroupsMsgBean.setGroupName(groups.getName());
						}

					}

					int m = map.get(
							String.valueOf(sendGroupsMsgBean.getGropuId()))
							.size();
					int mcount = 0;
					for (int i = 0; i < m; i++) {
						if (map.get(
								String.valueOf(sendGroupsMsgBean.getGropuId()))
								.get(i).getIsReaded() == 0) {
							mcount++;
						}
					}

					sendGroupsMsgBean.setUnreadcount(mcount + "");
					listSendGroupsMsg.add(sendGroupsMsgBean);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 根据最新消息时间排序
		Collections.sort(listSendGroupsMsg,
				new Comparator<SendGroupsMsgBean>() {

					@Override
					public int compare(SendGroupsMsgBean a, SendGroupsMsgBean b) {
						return a.getDt() < b.getDt() ? 1 : -1;
					}
				});

		return listSendGroupsMsg;

	}

	/**
	 * update matches by the entity id. Exactly one changed row means it already existed, and 1 is
	 * returned. Otherwise the media rows are written first and the bean is inserted, returning
	 * create's count. Media is only written on insert, and 0 is returned for null input or
	 * failure.
	 */
	public long insertSendGroupsMsg(SendGroupsMsgBean sendGroupsMsgBean) {
		long id = 0;
		try {
			if (sendGroupsMsgBean != null) {
				//判断是否存在,存在则更新,不存在则插入
				int updated=daoSendGroupMsg.update(sendGroupsMsgBean);
				if(updated==1){
					id=1;
				}else {
					createImage(sendGroupsMsgBean.getImages(),
							sendGroupsMsgBean.getMsgId());
					createAudio(sendGroupsMsgBean.getAudios(),
							sendGroupsMsgBean.getMsgId());
					id = daoSendGroupMsg.create(sendGroupsMsgBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Pages through one conversation, 10 rows at a time. groupId must be non-null, and "0" means
	 * no group filter. Each int filter is skipped when 0.
	 */
	public List<SendGroupsMsgBean> QueryMsgListFromMessageType(int sendType,
			int senderId, String groupId, int type, int messageType,
			int senderType, long dt, int flag, int isRead) {

		List<SendGroupsMsgBean> listMsgFromGroups = new ArrayList<SendGroupsMsgBean>();
		try {

			daoSendGroupMsg = dbHelper.getDao(SendGroupsMsgBean.class);
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();

			Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
			where.eq("sendType", String.valueOf(sendType));
			if (!groupId.equals("0")) {
				where.and().eq("gropuId", String.valueOf(groupId));
			}
			if (senderId != 0) {
				where.and().eq("senderId", String.valueOf(senderId));
			}
			if (type != 0) {
				where.and().eq("groupType", String.valueOf(type));
			}
			if (messageType != 0) {
				where.and().eq("messageType", String.valueOf(messageType));
			}

			if(senderType != 0){
				where.and().eq("senderType", String.valueOf(senderType));
			}

			// flag 1 returns the 10 rows just older than dt, and flag 2 the 10 just newer. With dt
			// 0 or less, it returns the latest 10. A positive dt with any other flag applies no
			// order and no limit. Example: dt 1000 with flag 1 gives rows below 1000, newest
			// first, before the re-sort.
			if (dt > 0) {
				if (flag == 0x01) {
					where.and()
							.lt("dt", String.valueOf(dt));
					queryBuilder.orderBy("dt", false).limit(10);
				} else if (flag == 0x02) {
					where.and()
							.gt("dt", String.valueOf(dt));
					queryBuilder.orderBy("dt", true).limit(10);
				}
			} else {
				queryBuilder.orderBy("dt", false).limit(10);
			}

			try {
				List<SendGroupsMsgBean> groupsMsgBeans = queryBuilder.query();
				for (SendGroupsMsgBean sendGroupsMsgBean : groupsMsgBeans) {

					sendGroupsMsgBean.setAudios(MediaDB.getInstance(mContext)
							.queryAudio(sendGroupsMsgBean.getMsgId()));
					sendGroupsMsgBean.setImages(MediaDB.getInstance(mContext)
							.queryImage(sendGroupsMsgBean.getMsgId()));

					listMsgFromGroups.add(sendGroupsMsgBean);

				}
			} catch (SQLException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// Whatever order the query used, the page is returned oldest first. Audio and
				// images are attached per row from MediaDB.
				Collections.sort(listMsgFromGroups,
						new Comparator<SendGroupsMsgBean>() {

							@Override
							public int compare(SendGroupsMsgBean a,
									SendGroupsMsgBean b) {

								return a.getDt() > b.getDt() ? 1 : -1;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Only when isRead is 1 and the page is not empty are matching rows marked read: with flag
		// 1 or 2, the rows of this page, from its oldest (get(0) after the sort) to its newest.
		// groupId and the sender id are bound as parameters, and the other filters are ints written
		// into the SQL.
		if (isRead == 1 && listMsgFromGroups != null && listMsgFromGroups.size() > 0
				&& isRead == 1) {
			List<Object> bindArgs = new ArrayList<Object>();
			String sql = "UPDATE sendgroupsmsgbean  SET isReaded  =  1  WHERE sendType = '"
					+ String.valueOf(sendType) + "'";
			if (!groupId.equals("0")) {
				sql = sql + " and gropuId=?";
				bindArgs.add(groupId);
			}
			if (senderId != 0) {
				sql = sql + " and senderId=?";
				bindArgs.add(String.valueOf(senderId));
			}
			if (type != 0) {
				sql = sql + " and groupType ='" + String.valueOf(type) + "'";
			}
			if (senderType != 0) {
				sql = sql + " and senderType ='" + String.valueOf(senderType)
						+ "'";
			}
			if (messageType != 0) {
				sql = sql + " and messageType ='"
						+ String.valueOf(messageType) + "'";
			}

			if (flag == 0x01 || flag == 0x02) {
				sql = sql + " and dt >= " + listMsgFromGroups.get(0).getDt() + " and dt <= "
						+ listMsgFromGroups.get(listMsgFromGroups.size() - 1).getDt();
			}
			dbHelper.getWritableDatabase(AppConstants.DB_PASSWORD).execSQL(sql,
					bindArgs.toArray());
		}
		return listMsgFromGroups;

	}

	/**
	 * msgType 1 covers single-chat rows in both directions between userId and peerId. msgType 3
	 * covers the group groupId. msgType 4 covers rows received by userId.
	 */
	public void updateUnReadSumMsg(String userId, String peerId,
			String groupId, String senderType, int msgType) {
		try {
			UpdateBuilder<SendGroupsMsgBean, Integer> ub = daoSendGroupMsg
					.updateBuilder();
			ub.updateColumnValue("isReaded", 1);

			Where<SendGroupsMsgBean, Integer> where = ub.where();
			if (msgType == 1) {
				where.or(where.and(where.eq("receiverId", userId),
						where.eq("senderId", peerId)),
						where.and(where.eq("senderId", userId),
								where.eq("receiverId", peerId))).and()
						.eq("groupType", "0").and().eq("sendType", "1");
			} else if (msgType == 3) {
				where.and(where.eq("gropuId", groupId),
						where.eq("sendType", "3"));
			} else if (msgType == 4) {
				where.and(where.eq("receiverId", userId),
						where.eq("senderId", peerId),
						where.eq("sendType", String.valueOf(msgType)));

			}
			ub.update();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *
	 * @notes 查询消息列表
	 */
	public List<SendGroupsMsgBean> QueryLastPageMsg(int sendType,
			int senderId, String groupId, int type, int messageType) {

		List<SendGroupsMsgBean> listMsgFromGroups = new ArrayList<SendGroupsMsgBean>();
		try {

			daoSendGroupMsg = dbHelper.getDao(SendGroupsMsgBean.class);
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();

			Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
			where.eq("sendType", String.valueOf(sendType));
			if (!groupId.equals("0")) {
				where.and().eq("gropuId", String.valueOf(groupId));
			}
			if (type != 0) {
				where.and().eq("groupType", String.valueOf(type));
			}
			if (messageType != 0) {
				where.and().eq("messageType", String.valueOf(messageType));
			}

			if (senderId != 0) {
				where.and().eq("senderId", String.valueOf(senderId));
			}

			queryBuilder.orderBy("dt", false).limit(10);

			try {
				List<SendGroupsMsgBean> groupsMsgBeans = queryBuilder.query();
				for (SendGroupsMsgBean sendGroupsMsgBean : groupsMsgBeans) {

					sendGroupsMsgBean.setAudios(MediaDB.getInstance(mContext)
							.queryAudio(sendGroupsMsgBean.getMsgId()));
					sendGroupsMsgBean.setImages(MediaDB.getInstance(mContext)
							.queryImage(sendGroupsMsgBean.getMsgId()));

					listMsgFromGroups.add(sendGroupsMsgBean);

				}
			} catch (SQLException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		Collections.sort(listMsgFromGroups,
				new Comparator<SendGroupsMsgBean>() {

					@Override
					public int compare(SendGroupsMsgBean a,
							SendGroupsMsgBean b) {

						return a.getDt() > b.getDt() ? 1 : -1;
					}
				});
		return listMsgFromGroups;

	}

	/**
	 *
	 * @notes 查询未读消息
	 */
	public List<SendGroupsMsgBean> QueryUnRead(int sendType, String groupId,
			int type, int senderType, int isSending) {

		// Unread rows, newest first, with media attached. groupId "0" and zero int values mean no
		// filter.
		List<SendGroupsMsgBean> listMsgFromGroups = new ArrayList<SendGroupsMsgBean>();

		try {
			daoSendGroupMsg = dbHelper.getDao(SendGroupsMsgBean.class);
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();

			Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
			where.eq("isReaded", 0).and().eq("sendType", String.valueOf(sendType));
			if (!groupId.equals("0")) {
				where.and().eq("gropuId", String.valueOf(groupId));
			}
			if (type != 0) {
				where.and().eq("groupType", String.valueOf(type));
			}
			if (senderType != 0) {
				where.and().eq("senderType", String.valueOf(senderType));
			}
			queryBuilder.orderBy("dt", false);

			try {
				List<SendGroupsMsgBean> groupsMsgBeans = queryBuilder.query();
				for (SendGroupsMsgBean sendGroupsMsgBean : groupsMsgBeans) {

					sendGroupsMsgBean.setAudios(MediaDB.getInstance(mContext)
							.queryAudio(sendGroupsMsgBean.getMsgId()));
					sendGroupsMsgBean.setImages(MediaDB.getInstance(mContext)
							.queryImage(sendGroupsMsgBean.getMsgId()));

					listMsgFromGroups.add(sendGroupsMsgBean);

				}
			} catch (SQLException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMsgFromGroups;

	}

	/**
	 * With sendType 0, groupId is the other party in a single chat and both directions are
	 * matched. Otherwise it is a group id with sendType 3. Unread rows only, oldest first.
	 */
	public List<SendGroupsMsgBean> queryUnReadMsg(String groupId, int sendType) {
		List<SendGroupsMsgBean> listBeans = new ArrayList<>();
		try {
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();
			if (sendType == 0) {
				int roleId = role.getUserId();

				Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
				where.or(where.eq("receiverId", groupId).and()
						.eq("senderId", roleId), where.eq("receiverId", roleId)
						.and().eq("senderId", groupId));
				where.and().eq("groupType", 0).and().eq("sendType", 1)
						.and().eq("isReaded", 0);
				queryBuilder.orderBy("dt", true);
			} else {
				Where<SendGroupsMsgBean, Integer> where = queryBuilder.where();
				where.eq("gropuId", groupId).and().eq("sendType", 3);
				where.and().eq("isReaded", 0);
				queryBuilder.orderBy("dt", true);
			}

			try {
				List<SendGroupsMsgBean> groupsMsgBeans = queryBuilder.query();
				for (SendGroupsMsgBean sendGroupsMsgBean : groupsMsgBeans) {

					sendGroupsMsgBean.setAudios(MediaDB.getInstance(mContext)
							.queryAudio(sendGroupsMsgBean.getMsgId()));
					sendGroupsMsgBean.setImages(MediaDB.getInstance(mContext)
							.queryImage(sendGroupsMsgBean.getMsgId()));
					listBeans.add(sendGroupsMsgBean);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listBeans;
	}

	/**
	 *
	 * @notes 获得接收到的短消息列表
	 */
	public List<SendGroupsMsgBean> queryAllMsg() {
		List<SendGroupsMsgBean> listMsgFromGroups = new ArrayList<SendGroupsMsgBean>();

		try {
			QueryBuilder<SendGroupsMsgBean, Integer> queryBuilder = daoSendGroupMsg
					.queryBuilder();
			try {
				List<SendGroupsMsgBean> groupsMsgBeans = queryBuilder.query();
				for (SendGroupsMsgBean sendGroupsMsgBean : groupsMsgBeans) {

					sendGroupsMsgBean.setAudios(MediaDB.getInstance(mContext)
							.queryAudio(sendGroupsMsgBean.getMsgId()));
					sendGroupsMsgBean.setImages(MediaDB.getInstance(mContext)
							.queryImage(sendGroupsMsgBean.getMsgId()));

					listMsgFromGroups.add(sendGroupsMsgBean);

				}
			} catch (SQLException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listMsgFromGroups;

	}

	/**
	 * Clears all messages, chat messages and audio, in that order. An exception propagates, and
	 * the tables after the failing one are left as they were.
	 */
	public void deleteIM() throws SQLException {
		DeleteBuilder<SendGroupsMsgBean, Integer> msgDeleteBuilder = daoSendGroupMsg
				.deleteBuilder();
		DeleteBuilder<ChatMessage, Integer> chatDeleteBuilder = daoChat
				.deleteBuilder();
		DeleteBuilder<Audio, ?> audioDeleteBuilder = dbHelper.getDao(
				Audio.class).deleteBuilder();

		msgDeleteBuilder.delete();
		chatDeleteBuilder.delete();
		audioDeleteBuilder.delete();
	}
}
