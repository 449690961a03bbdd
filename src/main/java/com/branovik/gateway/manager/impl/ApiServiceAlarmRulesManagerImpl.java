/*
 * Manages alarm threshold rules and sends alarms when recent traffic exceeds them. At startup the
 * enabled rules (STATUS_ "1") are copied to Redis under "gateway:alarmRules". checkAppAlarm runs
 * asynchronously, reads the rules back, reduces them to the smallest positive threshold in each of
 * four groups (all-app visits, all-app failures, per-API visits, per-API failures) and compares
 * the two VisitData snapshots against them. Each breach looks up the application by code, saves an
 * ApiAlarmSendLog record and posts a message to the message-center URL from McHttpConfig through
 * RestTemplate.
 */
package com.branovik.gateway.manager.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.branovik.apiservice.model.ApiAlarmSendLog;
import com.branovik.apiservice.model.ApiApp;
import com.branovik.apiservice.model.ApiServiceAlarmRules;
import com.branovik.apiservice.model.VisitData;
import com.branovik.gateway.config.McHttpConfig;
import com.branovik.gateway.dao.ApiServiceAlarmRulesDao;
import com.branovik.gateway.manager.ApiAlarmSendLogManager;
import com.branovik.gateway.manager.ApiAppManager;
import com.branovik.gateway.manager.ApiServiceAlarmRulesManager;
import com.branovik.gateway.model.MsgTypeInfo;
import com.branovik.gateway.model.MsgUserInfo;
import com.branovik.gateway.model.UserMessage;
import com.branovik.gateway.util.JsonUtil;
import com.branovik.gateway.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 *
 * <pre>
 * 描述：服务监控规则设置事务类
 * </pre>
 */
@Service
public class ApiServiceAlarmRulesManagerImpl extends BaseManagerImpl<ApiServiceAlarmRulesDao, ApiServiceAlarmRules>  implements ApiServiceAlarmRulesManager {
    protected static Logger logger = LoggerFactory.getLogger(ApiServiceAlarmRulesManagerImpl.class);


    @Resource
    private RedisTemplate<String, List<ApiServiceAlarmRules>> redisTemplate;


    @Autowired
    private ApiAppManager apiAppManager;
    @Autowired
    private ApiAlarmSendLogManager apiAlarmSendLogManager;

    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private McHttpConfig mcHttpConfig;
    /**
     * 获取对象详细
     * @param id
     * @return
     */
    @Override
    public ApiServiceAlarmRules getDetail(String id) {
        return get(id);
    }

    /**
     * 增加或更新对象
     * @param apiServiceAlarmRules
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void createOrUpdate(ApiServiceAlarmRules apiServiceAlarmRules) {
        // Only the database is written here; the Redis copy read by checkAppAlarm is filled in
        // init, so a changed rule is not seen by the check until gateway:alarmRules is rewritten.
        this.saveOrUpdate(apiServiceAlarmRules);
    }

    /**
     * 将启用的规则保存到redis中
     */
    @PostConstruct
    public void init(){
        try {
            // Runs once after injection; if the query or the Redis write throws, startup continues
            // and getRedis returns whatever is already stored under the key.
            List<ApiServiceAlarmRules> rulesList = this.list(new QueryWrapper<ApiServiceAlarmRules>().eq("STATUS_", "1"));
            redisTemplate.opsForValue().set("gateway:alarmRules", rulesList);
        } catch (Exception e) {
            logger.error("启动时加载报警规则异常！", e);
        }
    }

    /**
     * 获取规则列表
     * @return
     */
    @Override
    public List<ApiServiceAlarmRules> getRedis(){
        // An empty list is returned when Redis throws, and a missing key gives null; checkAppAlarm
        // treats both as no rules through CollUtil.isEmpty.
        List<ApiServiceAlarmRules> list = new ArrayList<>();
        try {
            // 防止redis服务宕机，导致网关不可用
            list = redisTemplate.opsForValue().get("gateway:alarmRules");
        } catch (Exception e) {
            logger.error("从redis获取报警规则异常！", e);
        }
        return list;
    }

    /**
     * 检查流量是否超过配置的统计规则，及时通知相关人员
     * 异步检查
     * @param visitData
     */
    @Async
    @Override
    public void checkAppAlarm(VisitData visitData, VisitData visitDataApi){
        // When called through the Spring proxy, @Async runs this on an executor thread, so the
        // caller does not wait for the application lookups or HTTP calls.
        List<ApiServiceAlarmRules> alarmRules = getRedis();
        if (CollUtil.isEmpty(alarmRules)){
            return;
        }
        // 监控应用访问次数统计
        int minNumApp = -1;
        // 监控应用失败统计
        int minFailedNumApp = -1;

        // 监控应用接口访问次数统计
        int minNumApi = -1;
        // 监控应用接口失败统计
        int minFailedNumApi = -1;
        // Rules with a null or non-positive threshold are skipped. ResourceType "0" feeds the
        // app-level minima and any other value feeds the API-level ones; within each, RuleType "0"
        // counts visits and any other value counts failures. Example: app visit thresholds 500 and
        // 200 give minNumApp 200.
        for (ApiServiceAlarmRules rule : alarmRules) {
            if (rule.getAlarmThreshold() == null || rule.getAlarmThreshold() <= 0){
                continue;
            }
            // 全部应用
            if (Objects.equals("0", rule.getResourceType())) {
                // 全部访问次数
                if (Objects.equals("0", rule.getRuleType())){
                    minNumApp = getMinNum(minNumApp, rule.getAlarmThreshold());
                } else {
                    // 全部失败次数
                    minFailedNumApp = getMinNum(minFailedNumApp, rule.getAlarmThreshold());
                }
                // Keeps an app-level rule from also being counted into the API minima.
                continue;
            }
            // 单个接口
            if (Objects.equals("0", rule.getRuleType())){
                // 接口访问次数
                minNumApi = getMinNum(minNumApi, rule.getAlarmThreshold());
            }else {
                // 接口失败次数
                minFailedNumApi = getMinNum(minFailedNumApi, rule.getAlarmThreshold());
            }
        }
        // The four checks are independent, so one call can send up to four alarms; a group with no
        // usable rule keeps -1, which checkOver rejects.
        if (checkOver(visitData, minNumApp, false)){
            // 应用访问次数超标，需要报警
            alarmApp(visitData.getAppCode(), "每小时超过最大访问数" + minNumApp);
        }
        if (checkOver(visitData, minFailedNumApp, true)){
            // 应用失败次数超标，需要报警
            alarmApp(visitData.getAppCode(), "每小时超过最大失败数" + minFailedNumApp);
        }
        // The API checks pass the app code field of visitDataApi to alarmApi, which parses it as a
        // URI path to find the application.
        if (checkOver(visitDataApi, minNumApi, false)){
            // 接口访问次数超标，需要报警
            alarmApi(visitDataApi.getAppCode(), "调用记录每分钟超过最大访问数" + minNumApi);
        }
        if (checkOver(visitDataApi, minFailedNumApi, true)){
            // 接口失败次数超标，需要报警
            alarmApi(visitDataApi.getAppCode(), "调用记录每分钟超过最大失败数" + minFailedNumApi);
        }
    }

    /**
     * 对API报警，分多步
     * 1.找到应用，获取联系人信息
     * 2.发送消息给对应用户
     * @param apiUrl
     * @param alarmInfo
     */
    private void alarmApi(String apiUrl, String alarmInfo) {
        if (StringUtil.isEmpty(apiUrl)){
            // API地址解析错误，不做处理
            return;
        }
        // 去除最前面的"/"
        String temp = apiUrl.substring(1);
        // 获取第一个"/"元素，认为是应用编码
        int index = temp.indexOf("/");
        if (index < 0){
            // API地址解析错误，不做处理
            return;
        }
        // Example: "/crm/user/list" loses its first character to become "crm/user/list", the first
        // "/" is at index 3, and the app code is "crm". A value with no second slash, such as
        // "/crm", was already dropped above.
        String appCode = temp.substring(0,index);
        String msg = String.format("[服务监控告警]API接口(%s) %s", apiUrl, alarmInfo);
        // The application is found by the APP_CODE_ column; without a contact account in
        // appUserAccount there is no one to send to, so no log is written and no message sent.
        ApiApp apiApp = apiAppManager.getOne(new QueryWrapper<ApiApp>().eq("APP_CODE_", appCode));
        if (Objects.isNull(apiApp) || StringUtil.isEmpty(apiApp.getAppUserAccount())){
            // 应用不存在或没有联系人信息，不处理
            return;
        }
        alarm(apiApp, apiUrl, msg);
    }
    /**
     * 对应用报警
     * 1.找到应用，获取联系人信息
     * 2.发送消息给对应用户
     * @param appCode
     * @param alarmInfo
     */
    private void alarmApp(String appCode, String alarmInfo){
        ApiApp apiApp = apiAppManager.getOne(new QueryWrapper<ApiApp>().eq("APP_CODE_", appCode));
        if (Objects.isNull(apiApp) || StringUtil.isEmpty(apiApp.getAppUserAccount())){
            // 应用不存在或没有联系人信息，不处理
            return;
        }
        // App-level alarms pass an empty string as apiUrl, so their send log has an empty
        // interface URI.
        String msg = String.format("[服务监控告警]应用-%s(%s) %s", apiApp.getAppName(), apiApp.getAppCode(), alarmInfo);
        // 发送报警信息
        alarm(apiApp, "", msg);
    }

    /**
     * 记录发送消息中心历史，并真正发送消息
     * @param apiApp
     * @param apiUrl 接口地址，可选
     * @param msg
     */
    private void alarm(ApiApp apiApp, String apiUrl, String msg) {
        logger.info("向用户[{}]推送报警信息：{}", apiApp.getAppUserAccount(), msg);
        // 记录报警发送日志
        ApiAlarmSendLog apiAlarmSendLog = new ApiAlarmSendLog();
        apiAlarmSendLog.setAppId(apiApp.getAppId());
        apiAlarmSendLog.setCreateTime(LocalDateTime.now());
        apiAlarmSendLog.setTenantId("-1");
        apiAlarmSendLog.setInterfaceServiceUri(apiUrl);
        apiAlarmSendLog.setPushContent(msg);
        // The log record is saved before the HTTP call, so an alarm is recorded even when the
        // message center is not configured or the post fails; if the save throws, no message is
        // sent.
        apiAlarmSendLogManager.save(apiAlarmSendLog);
        // 发送http消息给消息中心
        httpMcSendMessage(apiApp.getAppUserAccount(), msg);
    }

    /**
     * 获取报警限制最小值
     * @param num
     * @param numRule
     * @return
     */
    private int getMinNum(int num, int numRule){
        // A negative num means no threshold has been seen yet, so the rule's value is taken; after
        // that the smaller value wins. Example: starting at -1, rules 300, 120 and 200 give 300,
        // then 120, then 120.
        if (num < 0 || num > numRule){
            num = numRule;
        }
        return num;
    }

    /**
     * 进行检查
     * @param visitData
     * @param minNum 最大量
     * @param failed true比较失败次数，false比较访问次数
     * @return true表示访问量（或失败次数）超标，需要报警逻辑；false表示未超标，不需要报警
     */
    private boolean checkOver(VisitData visitData, int minNum, boolean failed){
        // The count must be strictly greater. With threshold 100, a count of 100 does not alarm
        // and 101 does. A threshold of -1 or null data never alarms. Failure rules compare the
        // failure count, visit rules the visit count.
        return minNum > 0 && visitData != null && (failed ? visitData.getCountFailed() : visitData.getCountAll()) > minNum;
    }

    /**
     * 发送消息中心消息
     * @param userAccount 用户账户
     * @param msg 消息内容
     */
    private void httpMcSendMessage(String userAccount, String msg) {
        // Without a send URL the method stops here after logging, and the send log row already
        // saved by alarm is kept.
        if (StringUtil.isEmpty(mcHttpConfig.getUrlSendMsg())) {
            logger.error("未配置消息中心相关参数！");
            return;
        }
        try {
            // The message targets a single user, takes templateCode, msgType and profile from
            // McHttpConfig, and carries the alarm text in extVars under "msg".
            UserMessage message = new UserMessage();
            message.setFromSystem("EIP-API-GATEWAY");
            message.setMsgTitle("服务告警");
            message.setSendUsers(Collections.singletonList(new MsgUserInfo(userAccount)));
            message.setTemplateCode(mcHttpConfig.getTemplateCode());
            MsgTypeInfo msgTypeInfo = new MsgTypeInfo();
            msgTypeInfo.setMsgType(mcHttpConfig.getMsgType());
            msgTypeInfo.setProfile(mcHttpConfig.getProfile());
            message.setMsgTypes(Collections.singletonList(msgTypeInfo));
            // 额外参数，消息中心时可以显示告警信息
            Map<String, Object> paramVars = new HashMap<>(1);
            paramVars.put("msg", msg);
            message.setExtVars(paramVars);

            logger.info("推送报警信息地址：{},参数：{}", mcHttpConfig.getUrlSendMsg(), JsonUtil.toJsonString(message));
            // The body is posted as a JSON string and the response is ignored. Any exception,
            // including the HTTP error statuses RestTemplate throws on, is caught and logged, so a
            // message-center problem never propagates out of the check.
            restTemplate.postForObject(mcHttpConfig.getUrlSendMsg(), JsonUtil.toJsonString(message), String.class);
        } catch (Exception e) {
            logger.error("访问消息中心异常！", e);
        }
    }
}
