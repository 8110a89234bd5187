/*
 * Holds the settings of one message channel as a mutable bean: identity, email SMTP settings, SMS
 * credentials, app ids and keys, and two free-form JSON strings, config and mobileappconfig. Most
 * properties are plain fields. The SMS provider and WeiGouTong values are not fields: they are
 * keys inside the mobileappconfig JSON text. Their getters parse that text on every call, and
 * their setters parse it, change one key and write the whole text back. Parse failures are logged
 * as warnings and never thrown, so callers see null or an unchanged value instead of an exception.
 */
package kd.bos.message.channel.model;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkInternal;

/**
 * 消息渠道实体
 * 
 */
@SdkInternal
public class MsgChannelInfo {
    /**
     * One logger shared by every instance; getConfig and the two JSON helpers use it to report
     * parse failures instead of propagating them.
     */
    private static Log logger = LogFactory.getLog(MsgChannelInfo.class);
    /**
     * Public channel identifier strings and a flag name for callers to compare against; no code in
     * this class reads them.
     */
    public static final String YUNZHIJIA = "yunzhijia";
    public static final String YUNZHIJIAECO="yunzhijiaeco";
    public static final String YUNZHIJIANEW="yunzhijiaup";
    public static final String SHORTMSG = "sms";
    public static final String EMAIL = "email";
    public static final String WELINK = "welink";
    public static final String DINGDING = "dingding";
    public static final String WEIXINQY = "weixinqy";
    public static final String WEIXINQY_PUBLIC = "kingdee_sky";
    public static final String SYSTEMNOTICE = "sysnotice";
    public static final String MCENTER = "mcenter";
    public static final String IS_LOOP_ENTRY_PARSE = "isLoopEntryParse";
    /**
     * Key name looked up inside the mobileappconfig JSON, not a field of its own; getSmsProvider
     * and setSmsProvider both go through it.
     */
    private static final String SMS_PROVIDER = "smsprovider";

    /**
     * Further keys inside mobileappconfig, each read and written only through its WeiGouTong
     * getter and setter pair.
     */
    private static final String WEI_GOU_TONG_SMS_API_URL = "weigoutongsmsapiurl";
    private static final String WEI_GOU_TONG_CLIENT_ID = "weigoutongclientid";
    private static final String WEI_GOU_TONG_CLIENT_SECRET = "weigoutongclientsecret";
    private static final String WEI_GOU_TONG_EXT_NO = "weigoutongextno";
    
    /**
     * Format for parse warnings with two placeholders: the first gets the text that failed to
     * parse, the second the channel number.
     */
    private static final String CONFIG_ERR_MSG = "parse [%s] is error when use [%s] config";

    
    // 渠道标识
    private String number = null;
    // 名称
    private String name = null;
    // 渠道类型
    private String category = null;
    // 手机应用类型
    private String mobileapp = null;
    // 是否启用
    private boolean enable = Boolean.TRUE;
    //发送类
    private String serviceclass=null;
    // 是否允许记录日志
    private boolean logenable = Boolean.FALSE;
    // SMTP服务器
    private String smtphost = null;
    // SMTP服务器端口
    private String smtpport = null;
    // 用户名
    private String username = null;
    // 密码
    private String password = null;
    // 发件人账号
    private String fromaccount = null;
    // 发件人昵称
    private String fromusername = null;
    // 邮件域名
    private String domain = null;
    //邮件是否启用加密连接TLS
    private boolean tls = false;
    // sms api url
    private String smsapiurl = null;
    // 用户标识
    private String clientid = null;
    // 用户凭证
    private String clientsecret = null;
    // 扩展
    private String smscode = null;
    // 应用配置
    private String mobileappconfig = null;
    //企业id
    private String corpid;
    //应用id
    private String agentid;
    //key
    private String appkey;
    //secret
    private String appsecret;
    //配置文件
    private String config;
    //哈希标签
    private String hashtag = null;

    public boolean isLogenable() {
        return logenable;
    }

    public void setLogenable(boolean logenable) {
        this.logenable = logenable;
    }

    public String getServiceclass() {
        return serviceclass;
    }

    public void setServiceclass(String serviceclass) {
        this.serviceclass = serviceclass;
    }

    public String getCorpid() {
        return corpid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    /**
     * Parses config only to check that it is valid JSON, then discards the parsed object and
     * returns the stored string itself. Text that fails to parse is logged and turned into null,
     * so every call re-parses the text and callers get either parseable text or null.
     */
    public String getConfig() {
        try {
            JSONObject.parseObject(config);
            return config;
        } catch (Exception e) {
            logger.warn(CONFIG_ERR_MSG, config, number);
            return null;
        }
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getSmtphost() {
        return smtphost;
    }

    public void setSmtphost(String smtphost) {
        this.smtphost = smtphost;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public void setSmtpport(String smtpport) {
        this.smtpport = smtpport;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromaccount() {
        return fromaccount;
    }

    public void setFromaccount(String fromaccount) {
        this.fromaccount = fromaccount;
    }

    public String getFromusername() {
        return fromusername;
    }

    public void setFromusername(String fromusername) {
        this.fromusername = fromusername;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isTls() {
        return tls;
    }

    public void setTls(boolean tls) {
        this.tls = tls;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSmsapiurl() {
        return smsapiurl;
    }

    public void setSmsapiurl(String smsapiurl) {
        this.smsapiurl = smsapiurl;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getClientsecret() {
        return clientsecret;
    }

    public void setClientsecret(String clientsecret) {
        this.clientsecret = clientsecret;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMobileapp() {
        return mobileapp;
    }

    public void setMobileapp(String mobileapp) {
        this.mobileapp = mobileapp;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getMobileappconfig() {
        return mobileappconfig;
    }

    public void setMobileappconfig(String mobileappconfig) {
        this.mobileappconfig = mobileappconfig;
    }

	public String getHashtag() {
		return hashtag;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

    /**
     * smsProvider
     * @return 短信渠道
     */
    public String getSmsProvider() {
        // Reads the key from the current mobileappconfig text; a missing key or text that cannot
        // be parsed gives null. The String cast runs here, outside the helper's catch, so a value
        // stored under this key must be a string.
        return (String) getConfigJsonByName(this.mobileappconfig, this.number, SMS_PROVIDER);
    }

    /**
     * smsProvider
     * @param smsProvider 短信渠道
     */
    public void setSmsProvider(String smsProvider) {
        // Rewrites mobileappconfig with the key set to the given value, keeping all other keys in
        // the JSON. If the current text cannot be parsed as an object, the field is left as it
        // was.
        setConfigJsonByName(this, SMS_PROVIDER, smsProvider);
    }

    /**
     * getWeiGouTongSmsApiUrl
     * @return WeiGouTongSmsApiUrl
     */
    public String getWeiGouTongSmsApiUrl() {
        // Same read path as getSmsProvider, against the API URL key in mobileappconfig.
        return (String) getConfigJsonByName(this.mobileappconfig, this.number, WEI_GOU_TONG_SMS_API_URL);
    }

    /**
     * setWeiGouTongSmsApiUrl
     * @param weiGouTongSmsApiUrl WeiGouTongSmsApiUrl
     */
    public void setWeiGouTongSmsApiUrl(String weiGouTongSmsApiUrl) {
        // Changes only the API URL key; the rest of the mobileappconfig JSON is serialized back
        // unchanged.
        setConfigJsonByName(this, WEI_GOU_TONG_SMS_API_URL, weiGouTongSmsApiUrl);
    }

    /**
     * getWeiGouTongClientId
     * @return WeiGouTongClientId
     */
    public String getWeiGouTongClientId() {
        // Reads the client id key from mobileappconfig; null if it is absent or the text does not
        // parse.
        return (String) getConfigJsonByName(this.mobileappconfig, this.number, WEI_GOU_TONG_CLIENT_ID);
    }

    /**
     * setWeiGouTongClientId
     * @param weiGouTongClientId WeiGouTongClientId
     */
    public void setWeiGouTongClientId(String weiGouTongClientId) {
        setConfigJsonByName(this, WEI_GOU_TONG_CLIENT_ID, weiGouTongClientId);
    }

    /**
     * getWeiGouTongClientSecret
     * @return WeiGouTongClientSecret
     */
    public String getWeiGouTongClientSecret() {
        // Reads the client secret key from mobileappconfig, under the same null rules as the other
        // WeiGouTong getters.
        return (String) getConfigJsonByName(this.mobileappconfig, this.number, WEI_GOU_TONG_CLIENT_SECRET);
    }

    /**
     * setWeiGouTongClientSecret
     * @param weiGouTongClientSecret WeiGouTongClientSecret
     */
    public void setWeiGouTongClientSecret(String weiGouTongClientSecret) {
        setConfigJsonByName(this, WEI_GOU_TONG_CLIENT_SECRET, weiGouTongClientSecret);
    }

    /**
     * getWeiGouTongExtNo
     * @return WeiGouTongExtNo
     */
    public String getWeiGouTongExtNo() {
        // Reads the extension number key from mobileappconfig; the cast to String expects a
        // textual value.
        return (String) getConfigJsonByName(this.mobileappconfig, this.number, WEI_GOU_TONG_EXT_NO);
    }

    /**
     * setWeiGouTongExtNo
     * @param weiGouTongExtNo WeiGouTongExtNo
     */
    public void setWeiGouTongExtNo(String weiGouTongExtNo) {
        // Read-modify-write of the extension number key; concurrent setters on one instance can
        // overwrite each other's changes because each rewrites the whole string.
        setConfigJsonByName(this, WEI_GOU_TONG_EXT_NO, weiGouTongExtNo);
    }



    /**
     * getConfigJsonByName
     * @param config 配置对象
     * @param number 渠道标识
     * @param name 名称
     * @return 配置值
     */
    private static Object getConfigJsonByName(String config, String number,String name) {
        // Any exception from parsing or from the lookup is caught, so a bad or absent config
        // produces one warning, naming the text and channel number, and a null result.
        try {
            JSONObject json = JSONObject.parseObject(config);
            return json.get(name);
        } catch (Exception e) {
            logger.warn(CONFIG_ERR_MSG, config, number);
            return null;
        }
    }

    /**
     * setConfigJsonByName
     * @param msgChannelInfo 渠道对象
     * @param name 名称
     * @param val 值
     */
    private static void setConfigJsonByName(MsgChannelInfo msgChannelInfo, String name, Object val) {
        // Works through the given instance's getter and setter rather than its fields. The new
        // text is stored only after put succeeds, so a failure leaves mobileappconfig untouched.
        try {
            JSONObject jsonObject = JSONObject.parseObject(msgChannelInfo.getMobileappconfig());
            // 尚无移动端配置时从空配置开始
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put(name, val);
            msgChannelInfo.setMobileappconfig(jsonObject.toJSONString());
        } catch (Exception e) {
            // 告警中给出解析失败的移动端配置文本与渠道标识
            logger.warn(CONFIG_ERR_MSG, msgChannelInfo.getMobileappconfig(), msgChannelInfo.getNumber());
        }
    }
}
