/*
 * Static helpers for a messaging module. The channel update path validates channel settings, saves
 * them to the msg_channel entity and then refreshes the channel cache. Other helpers switch
 * channel enable flags inside their own transactions and rebuild the channel lists of msg_type
 * rows. Template and message-type lookups try the cache first; on a miss or an incomplete entry
 * they query the database and write the assembled map back into the cache. Callers of the update
 * path get a uniform result map from wrapResult, whose "result" flag and "code" depend on whether
 * the description equals the success marker.
 */
package kd.bos.message.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.encrypt.Encrypters;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sdk.annotation.SdkInternal;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Holds no instance state; every member is static, and the only shared state is the external cache
 * and database that the methods read and write.
 */
@SdkInternal
public class MessageUtils {

	/**
	 * 日志信息
	 */
	public static final Log logger = LogFactory.getLog(MessageUtils.class);

	/**
	 * 5 MiB in bytes, 5 * 1024 * 1024 = 5242880; the long suffix keeps the arithmetic in long.
	 * Used when the email channel config gives no attachment limit.
	 */
	private static final long ATTACHMENTSIZELIMIT = 5l * 1024 * 1024;

	/**
	 * 1 MiB. isMessageContentBeyondLimit halves it and compares the result with a character count,
	 * so the effective cap is 524288 characters.
	 */
	private static final long CONTENTSIZELIMIT = 1 * 1024 * 1024;

	/**
	 * Field of msg_type that holds comma-separated channel ids.
	 */
	private static final String CHANNELS = "channels";

	/** 是否启用 */
	private static final String ENABLE = "enable";
	
	/** 通道实体名 */
	private static final String MSG_CHANNEL = "msg_channel";


	/** 邮箱通道发件人名称字段 */
	private static final String FROMUSERNAME = "fromUserName";
	
	/** 密码字段 */
	private static final String PW_FIELD = "password";

	/** 创建、更新时间字段 */
	private static final String MODIFYDATE = "modifydate";

	/**
	 * Resource key of the "check the interface input properties" text, which validation failures
	 * put in front of the missing field name.
	 */
	private static final String MESSAGEUTILS_1 = "MessageUtils_1";

	/** 编号字段 */
	private static final String NUMBER = "number";
	
	/** 结果字段 */
	private static final String RESULT = "result";
	
	/** 消息类型字段 */
	private static final String MSGTYPE= "msgtype";
	
	/**
	 * Marker description: wrapResult treats exactly this text as success and any other text as a
	 * failure message.
	 */
	private static final String SUCCESS = "success";
	private static final String TPLCONTENT = "tplContent";
	private static final String BIZPLUGIN = "bizPlugin";
	
	private static final String BOSMSERVICEMESSAGE = "bos-mservice-message";
	private static final String BOSMESSAGECOMMON = "bos-message-common";
	/**
	 * Template field that holds a comma-separated list of scenes.
	 */
	private static final String MSGSCENE = "msgscene";
	private static final String COMMONLANG = "commonlang";
	private static final String SYSNOTICE = "sysnotice";
	

	/** ==========添加操作日志 start========== */
	/**
	 * 添加操作日志
	 * 
	 * @param operateFormId 操作单据
	 * @param operateName 操作名称
	 * @param operateDescription 操作描述
	 */
	public static void addOperateLog(String operateFormId, String operateName, String operateDescription) {
		// Any failure while building or writing the log is only warned about, so operation logging
		// never breaks the caller.
		try {
			AppLogInfo info = new AppLogInfo();
			info.setUserID(Long.valueOf(RequestContext.get().getUserId()));
			info.setBizAppID("18XR3MJ0W0ET"); // 消息中心
			info.setBizObjID(operateFormId);
			info.setOrgID(RequestContext.get().getOrgId());
			info.setOpTime(TimeServiceHelper.now());
			info.setClientType(RequestContext.get().getClient());
			info.setClientIP(RequestContext.get().getLoginIP());
			info.setOpName(operateName);
			info.setOpDescription(operateDescription);
			LogServiceHelper.addLog(info);
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * 返回某个异常的堆栈信息
	 * 
	 * @param exception
	 *            异常堆栈
	 * @return 异常堆栈信息
	 */
	public static String getExceptionStacktrace(Throwable exception) {
		// A null throwable returns a fixed placeholder, so callers can log the result without a
		// null check.
		String result = "exception is null!!!!";
		if (exception != null) {
			result = ExceptionUtils.getStackTrace(exception);
		}
		return result;
	}

	public static boolean isEmpty(ILocaleString value) {
		// Empty when null, when there are no languages, or when every language value is blank
		// after trimming. One non-blank language makes it non-empty.
		if (value == null || value.keySet().isEmpty()) {
			return true;
		}
		for (String key : value.keySet()) {
			if (isNotEmpty(value.get(key))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isNotEmpty(ILocaleString value) {
		return !isEmpty(value);
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param value
	 *            检查的字符串
	 * @return true 如果为空,否则false
	 */
	public static boolean isEmpty(String value) {
		// Whitespace-only strings count as empty, e.g. "  " gives true.
		return value == null || value.trim().length() <= 0;
	}
	
	/**
	 * 判断字符串是否非空
	 * 
	 * @param value
	 *            检查的字符串
	 * @return true 如果非空,否则false
	 */
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isEmpty(Long val) {
		// Zero is treated the same as null, so an unset id of 0 counts as empty.
		return val == null || val == 0L;
	}
	
	public static boolean isNotEmptyString(Object value) {
		if (value == null) {
			return false;
		}
		
		// Judged on toString(), so any object whose text is non-blank passes.
		return isNotEmpty(value.toString());
	}
	
	

	/**
	 * 业务:修改原有消息通道数据
	 * 
	 * @param channelParam
	 *            保存或更新的消息通道参数
	 * @return 返回结果
	 */
	public static Map<String, Object> updateChannelData(Map<String, Object> channelParam) {
		Map<String, Object> result = new HashMap<String, Object>();
		// 检查必要字段字段
		result = checkChannelNecessaryParam(channelParam);
		// Validation also changes channelParam in place (locale names, encoded password). It must
		// therefore run before the database write that stores those values.
		if (!(Boolean) result.get(RESULT)) {
			return result;
		}
		// The database is written first, then the cache. If the cache step throws, for example
		// because a null "enable" cannot be unboxed, the row is already saved but the caller gets
		// a failure result carrying the exception message.
		try {
			// 修改数据库
			updateChannelDBData(channelParam);
			// 修改缓存
			updateChannelCacheData(channelParam);
			result = wrapResult(SUCCESS);
		} catch (Exception e) {
			result = wrapResult(e.getMessage());
		}
		return result;
	}
	
	private static String getParamCheckMessage() {
		return ResManager.loadKDString("请检查接口入参属性",
				MESSAGEUTILS_1, "bos-message-common");
	}

	/**
	 * 检查消息通道必填项是否存在
	 * 
	 * @param channelParam
	 *            消息通道信息
	 * @return true:参数完整;false：参数不完整
	 */
	private static Map<String, Object> checkChannelNecessaryParam(Map<String, Object> channelParam) {
		Object number = channelParam.get(NUMBER);

		// A blank number or name stops here with a failure whose description ends in the missing
		// field name.
		if (StringUtils.isBlank(channelParam.get(NUMBER))) {
			return wrapResult(getParamCheckMessage() + NUMBER);
		}
		if (StringUtils.isBlank(channelParam.get("name"))) {
			return wrapResult(getParamCheckMessage() + "name");
		}
		// 名称不是多语言文本时转换为多语言文本
		if (!(channelParam.get("name") instanceof ILocaleString)) {
			ILocaleString name = new LocaleString();
			name.setLocaleValue_zh_CN((String) channelParam.get("name"));
			name.setLocaleValue_zh_TW((String) channelParam.get("name"));
			channelParam.put("name", name);
		}

		// Both dates are required, but the failure message names only modifydate.
		if (StringUtils.isBlank(channelParam.get("createDate")) || StringUtils.isBlank(channelParam.get(MODIFYDATE))) {
			return wrapResult(getParamCheckMessage() + MODIFYDATE);
		} else {
			// 邮件通道
			if ("email".equals(number)) {
				// All six SMTP settings must be non-blank; the scan stops at the first blank one.
				Object[] arr = { channelParam.get("smtpHost"), channelParam.get("smtpPort"),
						channelParam.get("userName"), channelParam.get(PW_FIELD), channelParam.get("fromAccount"),
						channelParam.get(FROMUSERNAME)};
				boolean existBlankParam = false;
				for (int i = 0; i < arr.length; i++) {
					if (StringUtils.isBlank(arr[i])) {
						existBlankParam = true;
						break;
					}
				}
				// 有参数为空
				if (existBlankParam) {
					return wrapResult(getParamCheckMessage());
				} else {
					if (!(channelParam.get(FROMUSERNAME) instanceof ILocaleString)) {
						ILocaleString fromUserName = new LocaleString();
						fromUserName.setLocaleValue_zh_CN((String) channelParam.get(FROMUSERNAME));
						fromUserName.setLocaleValue_zh_TW((String) channelParam.get(FROMUSERNAME));
						channelParam.put(FROMUSERNAME, fromUserName);
					}
				}
				/* 服务端对未加密的密码进行加密 */
				String pw = (String)channelParam.get(PW_FIELD);
				// 保存前检查是否已经加密，如果没加密则先加密再保存
				String pwAfterEncode = pw.startsWith("d@f*g:")?pw:Encrypters.encode(pw);
				channelParam.put(PW_FIELD, pwAfterEncode);
			}
			return wrapResult(SUCCESS);
		}
	}

	/**
	 * 修改或者保存消息通道数据库数据
	 * 
	 * @param channelParam
	 *            消息通道参数
	 * 
	 */
	private static Map<String, Object> updateChannelDBData(Map<String, Object> channelParam) {
		Object number = channelParam.get(NUMBER);
		String properties = "number,name,category,mobileapp,serviceclass,enable,modifydate,createdate,smtphost,smtpport,username,password,fromaccount,"
				+ "fromusername,tls,domain,smsapiurl,smscode,clientid,clientsecret,mobileappconfig,config";
		QFilter[] filters = { new QFilter(NUMBER, "=", number) };
		// Upsert by number: the existing row is loaded with the listed fields, or a new
		// msg_channel object is created and filled.
		DynamicObject targetChannel = BusinessDataServiceHelper.loadSingle(MSG_CHANNEL, properties, filters);
		// 保存
		if (targetChannel == null) {
			targetChannel = BusinessDataServiceHelper.newDynamicObject(MSG_CHANNEL);
		}
		// 保存对象
		targetChannel.set(NUMBER, number); // 通道编号
		targetChannel.set("name", channelParam.get("name")); // 通道名称
		targetChannel.set("category", channelParam.get("category")); // 消息类别
		targetChannel.set("mobileapp", channelParam.get("mobileApp")); // 移动端应用管理
		targetChannel.set("serviceclass", channelParam.get("serviceClass")); // 服务类
		targetChannel.set(ENABLE, channelParam.get(ENABLE)); // 是否启用
		targetChannel.set(MODIFYDATE, channelParam.get(MODIFYDATE)); // 最后修改时间
		targetChannel.set("createdate", channelParam.get("createDate")); // 创建时间
		// Only the field group that matches the number is written. Fields of other groups on an
		// existing row keep their stored values.
		if ("email".equals(number)) {
			targetChannel.set("smtphost", channelParam.get("smtpHost"));
			targetChannel.set("smtpport", channelParam.get("smtpPort"));
			targetChannel.set("username", channelParam.get("userName"));
			targetChannel.set(PW_FIELD, channelParam.get(PW_FIELD));
			targetChannel.set("fromaccount", channelParam.get("fromAccount"));
			targetChannel.set(FROMUSERNAME, channelParam.get(FROMUSERNAME));
			targetChannel.set("tls", channelParam.get("tls"));
			targetChannel.set("domain", channelParam.get("domain"));
		} else if ("sms".equals(number)) {
			targetChannel.set("smsapiurl", channelParam.get("smsApiUrl"));
			targetChannel.set("smscode", channelParam.get("smsCode"));
			targetChannel.set("clientid", channelParam.get("clientId"));
			targetChannel.set("clientsecret", channelParam.get("clientSecret"));
		}else if ("yunzhijia".equals(number)) {
			targetChannel.set("mobileappconfig", channelParam.get("mobileAppConfig"));
		} else {
			targetChannel.set("mobileappconfig", channelParam.get("mobileAppConfig"));
		}

		// 时间间隔
		Object timeStep = channelParam.get("timeStep");
		// 重试次数
		Object retries = channelParam.get("retries");
		// config is rewritten only when a time step or retry count is given, e.g. timeStep 30 and
		// retries 3 give {"timestep":30,"retries":3}. When both are blank, the stored config is
		// left as it was.
		if (StringUtils.isNotBlank(timeStep) || StringUtils.isNotBlank(retries)) {
			JSONObject retryConfig = new JSONObject();
			retryConfig.put("timestep", timeStep);
			retryConfig.put("retries", retries);
			targetChannel.set("config", retryConfig.toJSONString());
		}

		DynamicObject[] saveObjs = new DynamicObject[] { targetChannel };
		SaveServiceHelper.save(saveObjs);
		addOperateLog(MSG_CHANNEL, ResManager.loadKDString("保存",
				"MessageUtils_2", "bos-message-common"), String.format(ResManager
				.loadKDString("%s数据库更新成功", "MessageUtils_3", "bos-message-common"), number));
		return wrapResult(SUCCESS);
	}

	/**
	 * 修改消息通道缓存数据
	 * 
	 * @param channelParam
	 *            消息通道参数
	 * 
	 */
	private static Map<String, Object> updateChannelCacheData(Map<String, Object> channelParam) {
		// Refreshes the channel tag key before refreshing the channel entry itself. The second
		// argument passed is the inverse of the enable flag.
		MessageChannelUtils.updateMsgChannelTagKeyInCache();
		// 更新缓存
		String number = (String) channelParam.get(NUMBER);
		// Unboxing throws when "enable" is missing, and updateChannelData turns that into a
		// failure result.
		boolean enable = (Boolean) channelParam.get(ENABLE);
		MsgServiceCache.refreshMsgChannelCacheInfo(number, !enable);

		addOperateLog(MSG_CHANNEL,
				ResManager.loadKDString("保存", "MessageUtils_2", "bos-message-common"),
				String.format(
						ResManager.loadKDString("%s缓存更新成功", "MessageUtils_4", "bos-message-common"),
						number));
		return null;
	}

	/**
	 * 根据传入的通道ID或编号，禁用与之互斥的其他通道
	 * 
	 * @param pkId 通道ID
	 * @param number 通道编号
	 */

	public static void wrapYunzhijiaChannel(Object pkId, String number) {
		// 云之家
		if ((pkId != null && pkId.equals(475756772099906560L))
				|| (number != null && "yunzhijia".equalsIgnoreCase(number))) {
			// The ids in the first three blocks form one exclusive group: matching any of them
			// disables the other two. A block matches on either the primary key or the number,
			// compared without case. pkId must be a Long to match, so an Integer or String id only
			// matches through number.
			setEnable(788906877554546688L, Boolean.FALSE);
			setEnable(1010798510410329088L, Boolean.FALSE);
		}
		// 云之家生态版
		if ((pkId != null && pkId.equals(788906877554546688L))
				|| (number != null && "yunzhijiaeco".equalsIgnoreCase(number))) {
			setEnable(475756772099906560L, Boolean.FALSE);
			setEnable(1010798510410329088L, Boolean.FALSE);
		}
		// yunzhijiaup
		if ((pkId != null && pkId.equals(1010798510410329088L))
				|| (number != null && "yunzhijiaup".equalsIgnoreCase(number))) {
			setEnable(475756772099906560L, Boolean.FALSE);
			setEnable(788906877554546688L, Boolean.FALSE);
		}
		// 微信企业号
		if ((pkId != null && pkId.equals(742567749984728064L))
				|| (number != null && "weixinqy".equalsIgnoreCase(number))) {
			// The last two blocks form a second pair in which each disables the other. A call that
			// matches none of the blocks changes nothing.
			setEnable(1532867705844058112L, Boolean.FALSE);
		}
		// kingdee_sky
		if ((pkId != null && pkId.equals(1532867705844058112L))
				|| (number != null && "kingdee_sky".equalsIgnoreCase(number))) {
			setEnable(742567749984728064L, Boolean.FALSE);
		}
	}

	public static boolean setEnable(Object pkId, boolean enable) {
		String channelName = "";
		// Runs in a new transaction, independent of any caller transaction, so this save commits
		// or rolls back on its own.
		TXHandle tx = TX.requiresNew();
		try {
			DynamicObject msgChannel = BusinessDataServiceHelper.loadSingle(pkId, MSG_CHANNEL);
			// 如果禁用状态相同的话,直接结束方法
			if (msgChannel.getBoolean(ENABLE) == enable) {
				return false;
			}
			channelName = msgChannel.getLocaleString("name").getLocaleValue();
			msgChannel.set(ENABLE, Boolean.valueOf(enable));
			// modifydate is set to the current epoch milliseconds.
			msgChannel.set(MODIFYDATE, Long.valueOf(System.currentTimeMillis()));
			SaveServiceHelper.save(new DynamicObject[] { msgChannel });
			MessageChannelUtils.updateMsgChannelTagKeyInCache();
			MsgServiceCache.refreshMsgChannelCacheInfo(msgChannel.getString(NUMBER),
					!enable);
		} catch (Exception e) {
			// On failure the transaction is marked for rollback and an operation log records the
			// attempt; the exception is then rethrown. The log uses whatever channel name was read
			// so far, which is empty if loading failed.
			tx.markRollback();
			addOperateLog(MSG_CHANNEL,
					ResManager.loadKDString("修改消息渠道启用状态", "MessageUtils_5", "bos-message-common"), channelName);

			throw e;
		} finally {
			tx.close();
		}

		// The success log is written after the transaction closes, so it is recorded only when the
		// save went through.
		if (!enable) {
			addOperateLog(MSG_CHANNEL, ResManager.loadKDString("禁用消息渠道", "MessageUtils_6", "bos-message-common"),
					String.format(
							ResManager.loadKDString("%s渠道禁用成功。", "MessageUtils_7", "bos-message-common"),
							channelName));
		} else {
			addOperateLog(MSG_CHANNEL, ResManager.loadKDString("启用消息渠道", "MessageUtils_8", "bos-message-common"),
					String.format(
							ResManager.loadKDString("%s渠道启用成功。", "MessageUtils_9", "bos-message-common"),
							channelName));
		}

		// true means the flag actually changed.
		return true;
	}

	/**
	 * 在消息类型表的消息渠道中移除指定的通道ID
	 * 
	 * @param channelId
	 *            删除的通道ID
	 * @param channelName
	 *            删除的通道名称
	 * @return 返回修改过的消息类型ID
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> removeChannelInMsgType(Object channelId, String channelName) {
		// Finds types whose channel string contains the id as a substring.
		QFilter[] filters = { new QFilter(CHANNELS, "like", "%" + channelId + "%") };
		DynamicObject[] msgTypes = BusinessDataServiceHelper.load("msg_type",
				"id,channels,channelname", filters);
		if (msgTypes == null || msgTypes.length == 0) {
			return Collections.emptyList();
		}
		List<Object> typeIds = new ArrayList<>(msgTypes.length);
		// Enabled channels are loaded once and reused for every type.
		DynamicObject[] msgChannels = BusinessDataServiceHelper.load(MSG_CHANNEL,
				"id,number,name", new QFilter[] { new QFilter(ENABLE, "=", "1") });
		for (DynamicObject msgType : msgTypes) {
			String standardChannels = msgType.getString(CHANNELS);
			StringBuilder channels = new StringBuilder();
			ILocaleString channelNames = msgType.getLocaleString("channelname");
			// All existing language entries are blanked so the names are rebuilt from scratch.
			// Languages not already present in channelname stay absent.
			for (String key : channelNames.keySet()) {
				channelNames.put(key, "");
			}
			if ((msgChannels != null) && (msgChannels.length > 0)) {
				for (DynamicObject msgChannel : msgChannels) {
					String channelNumber = msgChannel.getString(NUMBER);
					// A type keeps a channel id only if that channel is enabled, is not sysnotice,
					// and its id occurs in the type's previous channel string. Any other id,
					// including one for a disabled channel, is dropped, e.g. "1,2,3" with only 1
					// and 3 enabled becomes "1,3".
					if ((!SYSNOTICE.equals(channelNumber))
							&& (standardChannels.contains(msgChannel.getString("id")))) {
						channels.append(msgChannel.getString("id")).append(",");
						ILocaleString name = msgChannel.getLocaleString("name");

						wrapLocaleString(channelNames, name);
					}
				}
			}
			String chan = channels.toString();
			// Strips the trailing comma left by the append loop; an empty list stays "".
			msgType.set(CHANNELS, chan.endsWith(",") ? chan.substring(0, chan.length() - 1) : chan);
			msgType.set("channelname", channelNames);
			typeIds.add(msgType.get("id"));
		}
		// All touched types are saved in one call. Their ids are returned so callers can refresh
		// caches, for example through updateChannelsOfTypeInCache.
		SaveServiceHelper.save(msgTypes);

		return typeIds;
	}

	/**
	 * Appends val's text to src for each language, separated by a comma, but only for languages
	 * already present in src. E.g. src {zh_CN:"A"} and val {zh_CN:"B", en_US:"C"} leave src as
	 * {zh_CN:"A,B"}.
	 */
	public static void wrapLocaleString(ILocaleString src, ILocaleString val) {
		if (isEmpty(val)) {
			return;
		}
		Set<Map.Entry<String, String>> entrySet = src.entrySet();
		String key;
		String valItem;
		for (Map.Entry<String, String> entry : entrySet) {
			key = entry.getKey();
			String srcItem = entry.getValue();
			valItem = val.get(key);
			if (isNotEmpty(valItem)) {
				if (isNotEmpty(srcItem)) {
					srcItem = srcItem + "," + valItem;
				} else {
					srcItem = valItem;
				}
				// Overwrites the value of a key already in the map, so the key set does not change
				// during the iteration.
				src.put(key, srcItem);
			}
		}
	}

	/**
	 * 更新缓存中消息类型下的消息通道
	 * 
	 * @param typeId 消息类型ID
	 */
	public static void updateChannelsOfTypeInCache(Object typeId) {
		// Casts to Long, so the id must be a Long. An empty map from a failed lookup leaves the
		// cache untouched.
		Map<String, Object> typeInfo = getTypeData((Long) typeId, null);
		if (!typeInfo.isEmpty()) {
			String typeNumber = (String) typeInfo.get(NUMBER);
			MsgServiceCacheHelper.putMessageTypeCache(typeNumber, SerializationUtils.toJsonString(typeInfo));
		}
	}

	/**
	 * 构造公共返回结构
	 * 
	 * @param description
	 *            描述
	 * @return 公共返回结构
	 */
	public static Map<String, Object> wrapResult(String description) {
		Map<String, Object> sendResult = new HashMap<String, Object>();
		// Only the exact success marker gives result true and code "0". Any other text, including
		// null, gives result false, code "400" and the text inserted into the failure message.
		if (SUCCESS.equals(description)) {
			sendResult.put(RESULT, Boolean.valueOf(true));
			sendResult.put("code", "0");
			sendResult.put("description",
					String.format(
							ResManager.loadKDString("操作成功。", "MessageUtils_10",
									"bos-message-common")));
		} else {
			sendResult.put(RESULT, Boolean.valueOf(false));
			sendResult.put("code", "400");
			sendResult.put("description",
					String.format(
							ResManager.loadKDString("操作失败%s", "MessageUtils_11",
									"bos-message-common"), description));
		}
		logger.debug("MessageUtils--result: " + description);
		return sendResult;
	}

	/**
	 * 构造公共返回结构，描述+数据
	 * 
	 * @param description
	 *            信息描述
	 * @param data
	 *            返回的数据
	 * @return 公共返回结构
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> wrapResult(String description, Object data) {
		Map<String, Object> sendResult = wrapResult(description);
		sendResult.put("data", data);
		return sendResult;
	}

	/**
	 * 构造公共返回结构
	 * 
	 * @param result
	 *            结果
	 * @param description
	 *            描述
	 * @param data
	 *            数据
	 * @return 公共返回结构
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> wrapResult(boolean result, String description, Object data) {
		// The boolean overrides "result", but "code" and "description" still follow the
		// description, e.g. wrapResult(true, "done", data) gives result true with code "400".
		Map<String, Object> sendResult = wrapResult(description, data);
		sendResult.put(RESULT, Boolean.valueOf(result));
		return sendResult;
	}

	/**
	 * 通过编号获取对应的消息模版，服务于多语言
	 *
	 * @param templateNumber 模版编号
	 * @return 对应的消息模版数据
	 */
	@SdkInternal
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMessageTemplateLocalByNumber(String templateNumber) {

		logger.debug("getMessageTemplateLocalByNumber-templateNumber:" + templateNumber);
		// Looks up by template number only; the type, channel, scene and entity are not used on
		// that branch.
		return getMessageTemplateInfo(templateNumber, null, null, null, null);
	}

	/**
	 * 通过编号获取对应的消息模版，用户定义
	 *
	 * @param templateNumber 模版编号
	 * @return 对应的消息模版数据
	 */
	@SuppressWarnings("unchecked")
	@SdkInternal
	public static List<ILocaleString> getMessageTemplateLocale(String templateNumber, String type, String channel,
			String scene, String entityNumber) {

		logger.debug("getMessageTemplateLocale-api-templateNumber:" + templateNumber);
		List<ILocaleString> templates = new ArrayList<>();
		Map<String, Object> mapData = getMessageTemplateInfo(templateNumber, type, channel, scene , entityNumber );
		if (!mapData.isEmpty()) {
			Object tpl = mapData.get(TPLCONTENT);
			// The list holds at most one template, decoded from the tplContent JSON. It is empty
			// when nothing is found or tplContent is blank.
			if (StringUtils.isNotBlank(tpl)) {
				ILocaleString template = (ILocaleString) SerializationUtils
						.fromJsonString((String) mapData.get(TPLCONTENT), LocaleString.class);
				templates.add(template);
			}
		}
		return templates;
	}

	/**
	 * 从缓存中获取消息模板信息
	 *
	 * @param templateNumber
	 *            消息模板编号
	 * @return 从缓存中获取消息模板信息
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMessageTemplateInfo(String templateNumber, String type, String channel,
			String scene, String entityNumber) {
		logger.debug(String.format(
				"getMessageTemplateInfo, number:[%s], type:[%s], channel:[%s], scene:[%s], entity:[%s]", templateNumber,
				type, channel, scene, entityNumber));
		Map<String, Object> mapData = new HashMap<>();
		// Needs either a template number or both type and channel. Otherwise an empty map is
		// returned without touching the cache or the database.
		if (StringUtils.isBlank(templateNumber) && (StringUtils.isBlank(type) || StringUtils.isBlank(channel))) {
			return mapData;
		}

		// 先从缓存中获取模板
		String templateCacheData = null;
		// A non-blank template number takes priority over the type/channel/scene/entity key.
		boolean isUserTemplateNumber = StringUtils.isNotBlank(templateNumber) ? Boolean.TRUE : Boolean.FALSE;
		if (isUserTemplateNumber) {
			templateCacheData = MsgServiceCacheHelper.getTemplateCache(templateNumber);
		} else {
			// These defaults apply only to the type path: a blank scene becomes "default" and a
			// blank entity becomes "wf_task". The same defaults are used in the database filter.
			scene = StringUtils.isBlank(scene) ? "default" : scene;
			entityNumber = StringUtils.isBlank(entityNumber) ? "wf_task" : entityNumber;
			templateCacheData = MsgServiceCacheHelper.getTemplateCache(type, channel, scene, entityNumber);
		}

		// A cache entry is accepted only if its text contains both the bizPlugin and tplContent
		// keys; anything else is treated as a miss.
		if (StringUtils.isBlank(templateCacheData) || !(templateCacheData.contains(BIZPLUGIN) && templateCacheData.contains(TPLCONTENT))) {
			// 缓存中没有消息模板，从数据库中加载
			QFilter[] filters = null;
			if (isUserTemplateNumber) {
				filters = new QFilter[] { new QFilter(NUMBER, "=", templateNumber) };
			} else {
				QFilter f1 = new QFilter("msgtype", "=", type);
				QFilter f2 = new QFilter("msgchannel", "=", channel);
				// The scene filter is a substring match, so getMsgTemplate checks again for an
				// exact scene.
				QFilter f3 = new QFilter(MSGSCENE, "like", "%" + scene + "%");
				QFilter f4 = new QFilter("msgentity", "=", entityNumber);
				filters = new QFilter[] { f1, f2, f3, f4 };
			}

			String selectFields = "id, number, msgtype, msgchannel, msgscene, msgentity, msgtemplate, bizplugin, commonlang";
			DynamicObject[] tplObjects = BusinessDataServiceHelper.load("msg_template", selectFields, filters);

			if (tplObjects == null || tplObjects.length == 0) {
				// 当前类型为circulate且没有找到模板时，尝试使用message类型的模板
				if ("circulate".equals(type)) {
					templateCacheData = MsgServiceCacheHelper.getTemplateCache("message", channel, scene, entityNumber);
					if (StringUtils.isBlank(templateCacheData)
							|| !(templateCacheData.contains(BIZPLUGIN) && templateCacheData.contains(TPLCONTENT))) {
						QFilter f1 = new QFilter("msgtype", "=", "message");
						QFilter f2 = new QFilter("msgchannel", "=", channel);
						QFilter f3 = new QFilter(MSGSCENE, "like", "%" + scene + "%");
						QFilter f4 = new QFilter("msgentity", "=", entityNumber);
						filters = new QFilter[] { f1, f2, f3, f4 };
						DynamicObject[] tplObject = BusinessDataServiceHelper.load("msg_template", selectFields,
								filters);
						if (!(tplObject == null || tplObject.length == 0)) {
							// The result is cached under type "message", not "circulate". Later
							// circulate lookups therefore repeat the database miss and then hit
							// the message cache.
							mapData = getMsgTemplate(tplObject, isUserTemplateNumber, scene, templateNumber, "message",
									channel, entityNumber);
						}
					} else {
						mapData = (Map<String, Object>) SerializationUtils
								.fromJsonString(templateCacheData, Map.class);
					}
				}

			} else {
				mapData = getMsgTemplate(tplObjects, isUserTemplateNumber, scene, templateNumber, type, channel,
						entityNumber);
			}
		} else {
			// 直接使用缓存中的模板
			mapData = (Map<String, Object>) SerializationUtils.fromJsonString(templateCacheData, Map.class);
		}

		return mapData;
	}

	/**
	 * 从DB中查询出的消息模板组装并写入缓存
	 */
	@SuppressWarnings("unchecked")
	private static  Map<String, Object> getMsgTemplate(DynamicObject[] tplObjects, boolean isUserTemplateNumber, String scene,
			String templateNumber, String type, String channel, String entityNumber){
		Map<String, Object> mapData = new HashMap<>();
		ILocaleString templateContent = new LocaleString();
		String bizPluginInfo = null;
		// 拆分MSGSCENE
		boolean hasScene = false;
		DynamicObject tpl = null;
		// Type path: picks the first row whose comma-separated msgscene contains the requested
		// scene exactly, ignoring case, because the database like filter also matches substrings.
		// E.g. scene "urge" must not match msgscene "urgent". If no row matches, an empty map is
		// returned and nothing is cached.
		if (!isUserTemplateNumber) {
			int len = tplObjects.length;
			for (int i = 0; i < len; i++) {
				tpl = tplObjects[i];
				String msgScene = tpl.getString(MSGSCENE);
				String[] msgSceneArr = msgScene.split(",");
				for (String aMsgSceneArr : msgSceneArr) {
					if (scene.equalsIgnoreCase(aMsgSceneArr)) {
						// 取出各语言的模板内容
						ILocaleString tplContent = tpl.getLocaleString("msgtemplate");
						for (String lang : tplContent.keySet()) {
							// Copies each language of the template text, then adds the commonlang
							// value under the "commonlang" key of the same locale string.
							templateContent.put(lang, tplContent.getItem(lang));
						}
						templateContent.put(COMMONLANG, tpl.getString(COMMONLANG));
						bizPluginInfo = tpl.getString(BIZPLUGIN);
						hasScene = true;
						break;
					}
				}
				if (hasScene) {
					break;
				}
			}
			if (!hasScene) {
				return mapData;
			}
			mapData.put(TPLCONTENT, SerializationUtils.toJsonString(templateContent));
			mapData.put(BIZPLUGIN, bizPluginInfo);
			mapData.put("tplNumber", tpl.getString(NUMBER));
			// The same entry is cached under every non-blank scene listed on the chosen row, e.g.
			// msgscene "default,urge" writes two cache keys.
			String[] sceneArray = tpl.getString(MSGSCENE).split(",");
			for (String s : sceneArray) {
				if (StringUtils.isNotBlank(s)) {
					MsgServiceCacheHelper.putTemplateCache(type, channel, s, entityNumber,
							SerializationUtils.toJsonString(mapData));
				}
			}
		} else {
			// Number path: takes the first row; the caller only gets here with a non-empty array.
			tpl = tplObjects[0];
			// 取出各语言的模板内容
			ILocaleString tplContent = tpl.getLocaleString("msgtemplate");
			for (String lang : tplContent.keySet()) {
				templateContent.put(lang, tplContent.getItem(lang));
			}
			templateContent.put(COMMONLANG, tpl.getString(COMMONLANG));
			bizPluginInfo = tpl.getString(BIZPLUGIN);
			mapData.put(TPLCONTENT, SerializationUtils.toJsonString(templateContent));
			mapData.put(BIZPLUGIN, bizPluginInfo);
			mapData.put("tplNumber", tpl.getString(NUMBER));
			MsgServiceCacheHelper.putTemplateCache(templateNumber, SerializationUtils.toJsonString(mapData));
		}
		return mapData;
	}
	

	public static boolean isAttachmentBeyondLimit(List<byte[]> attachments) {
		long attachmentSizeLimit = ATTACHMENTSIZELIMIT;// 默认5M

		MsgChannelInfo emailChannelInfo = MessageChannelUtils
				.getChannelConfig(MessageChannels.EMAIL.getNumber());
		// The email channel config may override the limit with its attachmentSizeLimt value in
		// megabytes, e.g. 10 gives 10 * 1024 * 1024 = 10485760 bytes.
		if ((emailChannelInfo != null) && (emailChannelInfo.getConfig() != null)) {
			String config = emailChannelInfo.getConfig();
			JSONObject jsonConfig = JSONObject.parseObject(config);
			if ((jsonConfig != null) && (jsonConfig.containsKey("attachmentSizeLimt"))) {
				int sizeLimit = jsonConfig.getIntValue("attachmentSizeLimt");
				attachmentSizeLimit = sizeLimit * 1024 * 1024L;
			}
		}
		boolean isAttachmentBeyondLimit = Boolean.FALSE;

		long size = 0;
		// The limit applies to the sum of all attachment lengths, not to each attachment, and only
		// a strictly greater total exceeds it.
		for (byte[] bt : attachments) {
			size += bt.length;
		}

		if (size > attachmentSizeLimit) {
			isAttachmentBeyondLimit = Boolean.TRUE;
		}
		return isAttachmentBeyondLimit;
	}

	public static boolean isMessageContentBeyondLimit(ILocaleString messageContent) {
		if (messageContent == null)
			return false;
		boolean isContentBeyondLimit = Boolean.FALSE;
		// Measures only the value for the current locale, counted in characters.
		String content = messageContent.getLocaleValue();
		if ((content != null) && (content.length() > CONTENTSIZELIMIT / 2)) {
			isContentBeyondLimit = Boolean.TRUE;
		}

		return isContentBeyondLimit;
	}
	
	/**
	 * 从缓存中获取消息类型信息
	 * @param number 消息类型唯一标识
	 * @return 从缓存中获取消息类型信息
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMessageTypeInfo(String number) {
		Map<String, Object> typeInfo = new HashMap<>();
		String typeData = MsgServiceCacheHelper.getMessageTypeCache(number);

		if (StringUtils.isNotBlank(typeData)) {
			try {
				typeInfo = (Map<String, Object>) SerializationUtils.fromJsonString(typeData, Map.class);
			} catch (Exception e) {
				logger.warn(String.format("invalid json string[%s] with error[%s]", typeData,
						e.getMessage()));
			}
		}

		// A blank cache entry, or one that failed to parse, triggers a database load. The loaded
		// result is cached even when it is empty.
		if (StringUtils.isBlank(typeData) || typeInfo.isEmpty()) {
			typeInfo = getTypeData(null, number);
			MsgServiceCacheHelper.putMessageTypeCache(number, SerializationUtils.toJsonString(typeInfo));
		}

		return typeInfo;
	}
	
	/**
	 * 查询数据库获取通道数据
	 * @param typeId 类型id
	 * @param number 类型编号
	 * @return 从数据库查询的类型数据
	 */
	@SuppressWarnings("unchecked")
	private  static Map<String, Object> getTypeData(Long typeId, String number){
		Map<String, Object> typeInfo = new HashMap<>();
		QFilter[] filters = null;
		// The id takes priority; the number is used only when the id is null or blank.
		if(StringUtils.isNotBlank(typeId))
			filters = new QFilter[] { new QFilter("id", "=", typeId) };
		else
			filters = new QFilter[] { new QFilter(NUMBER, "=", number) };
		try {
			// Any failure, including a missing row, is logged and yields an empty map.
			DynamicObject typeObj = BusinessDataServiceHelper.loadSingle("msg_type", "id,number,channels", filters);
			String typeNumber = typeObj.getString(NUMBER);
			String chennelIds = typeObj.getString(CHANNELS);
			typeId = typeObj.getLong("id");

			StringBuilder channelNumbers = new StringBuilder();
			if (StringUtils.isNotBlank(chennelIds)) {
				// A leading comma is dropped and blank pieces are skipped, e.g. ",11,22" gives ids
				// 11 and 22.
				String channelIDs = (chennelIds.trim().startsWith(",") ? chennelIds.substring(1) : chennelIds);

				List<Long> channelIdList = new ArrayList<>();

				for (String channelId : channelIDs.split(",")) {
					if ((channelId == null) || (!StringUtils.isNotBlank(channelId)))
						continue;
					channelIdList.add(Long.parseLong(channelId));
				}

				if (channelIdList.size() != 0) {
					QFilter[] channelFilters = { new QFilter("id", "in", channelIdList) };
					DynamicObject[] channelObjs = BusinessDataServiceHelper.load("msg_channel", "id,number",
							channelFilters);

					if ((channelObjs != null) && (channelObjs.length > 0)) {
						// Joins the channel numbers with commas and no trailing separator. Their
						// order follows the database result, not the id list.
						for (int i = 0; i < channelObjs.length; i++) {
							DynamicObject channelObj = channelObjs[i];
							if (i == channelObjs.length - 1)
								channelNumbers.append(channelObj.getString(NUMBER));
							else {
								channelNumbers.append(channelObj.getString(NUMBER)).append(',');
							}
						}
					}
				}
			}

			// Types numbered "notice" always get sysnotice appended, even when they have no stored
			// channels.
			if ("notice".equalsIgnoreCase(typeNumber)) {
				if (channelNumbers.length() != 0)
					channelNumbers.append(",").append("sysnotice");
				else {
					channelNumbers.append("sysnotice");
				}
			}
			typeInfo.put("id", typeId);
			typeInfo.put(NUMBER, typeNumber);
			typeInfo.put("channels", channelNumbers.toString());
		} catch (Exception e) {
			logger.warn("getTypeData--queryDBHasException:" + e.getMessage());
		}

		return typeInfo;
	}
	
	public static void clearHtmlTags(MessageInfo messageInfo) {
		if (messageInfo != null) {
			// Anchor tags are kept only when the params entry temp_allowATag is Boolean true.
			// Every language of messageContent and the plain content are both stripped.
			Object tempAllowATag = messageInfo.getParams().get("temp_allowATag");
			boolean isAllowATag = (tempAllowATag != null) && ((Boolean) tempAllowATag);
			if (messageInfo.getMessageContent() != null) {
				ILocaleString messageContent = messageInfo.getMessageContent();
				for (Map.Entry<String, String> entry : messageInfo.getMessageContent().entrySet()) {
					messageContent.setItem(entry.getKey(), MessageHtmlFormatUtil.clearHtmlTags(entry.getValue(), isAllowATag));
				}
			}
			messageInfo.setContent(MessageHtmlFormatUtil.clearHtmlTags(messageInfo.getContent(), isAllowATag));
		}
	}
	
	/**
	 * 处理业务页面传递过来的过滤条件，移除多余的引号
	 * @param filterStr 业务页面传递过来的过滤条件
	 * @return 处理后的过滤条件
	 */
	public static String removeSurplusMarksInFilter(String filterStr) {
		try {
			// Case-insensitive; removes a pair of quotes (either kind, possibly mixed) after "is
			// not null", e.g. "a is not null ''" becomes "a is not null". A null input throws
			// inside the try, is logged, and null is returned.
			Pattern pattern = Pattern.compile("(?i)is not null(\\s*)(\"|')(\\s*)(\"|')" );
			Matcher matcher = pattern.matcher(filterStr);
			filterStr = matcher.replaceAll("is not null");
		} catch (Exception e) {
			logger.warn("MessageUtils_removeSurplusMarksInFilter_这里应该不会报错哦0.0" + e.getMessage());
		}
		return filterStr;
	}
	
	/**
	 * 处理不需要替换的字段
	 * @param sql SQL语句
	 * @param formFieldMapSQLField 字段映射
	 * @return 处理后的字段
	 */
	public static String dealUnreplacField(String sql, Map<String, String> formFieldMapSQLField) {
		try {
			for (Map.Entry<String, String> entry : formFieldMapSQLField.entrySet()) {

				// Each key goes into the pattern as a regular expression, not quoted. Matches are
				// rewritten in map iteration order, and each replacement works on the output of
				// the one before. E.g. key "f1" mapped to "t.c1" turns "and  f1 =" into "and t.c1
				// =".
				Pattern pattern = Pattern.compile("(?i)and(\\s*)" + entry.getKey() + "(\\s*)");
				Matcher matcher = pattern.matcher(sql);
				if (matcher.find()) {
					sql = matcher.replaceAll("and " + entry.getValue() + ' ');
				}
			}
		} catch (Exception e) {
			logger.debug("MessageListPlugin.dealUnreplacField_解析过滤条件：" + e.getMessage());
		}
		return sql;
	}
	
	/**
	 * 获取当前时间的 3个月零3天前的时间对象
	 *
	 * @return 3个月零3天前的时间对象
	 */
	public static Date getDateBeforeThreeMonths() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Subtracting months clamps the day to the target month's length. Three more days are then
		// taken off, since adding to DAY_OF_WEEK moves the date by whole days.
		cal.add(Calendar.MONTH, -3);
		cal.add(Calendar.DAY_OF_WEEK, -3);
		return cal.getTime();
	}
	
	
	/**
	 * 根据业务字段特殊处理，剔除空字符串
	 * @param target 源字符串
	 * @param regex 分隔符
	 * @return 非空元素的集合
	 */
	public static Set<String> split(String target, String regex) {
		Set<String> result = new HashSet<>();
		// Null or whitespace-only input gives an empty set.
		if ((target == null) || (isEmpty(target))) {
			return result;
		}
		String[] vs = target.split(regex);
		for (String v : vs) {
			// Pieces that are blank after trimming are dropped, but kept pieces are not trimmed.
			// Because the result is a set, duplicates collapse and order is lost, e.g. "a, ,b,a"
			// split on "," gives {"a","b"}.
			if ((v != null) && (isNotEmpty(v.trim()))) {
				result.add(v);
			}
		}
		return result;
	}
	

}
