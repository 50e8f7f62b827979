/*
 * Chooses which CDN host and which server address the app should use by probing candidates in the
 * background, then publishes the results through two static fields read by getActiveCdnHost and
 * getActiveServerDomain. startDetection reloads its settings from AppConfig and starts three
 * independent paths. A thread resolves and verifies the first CDN host with retries, then falls
 * back to the second. A pooled task verifies the configured server domain. A timer, after a delay,
 * verifies two alternate server addresses only if the domain check has not yet succeeded. All
 * checks go through verifyFileUrl and report analytics events; one write lock guards the shared
 * hosts, and volatile cost timings let the tasks see each other's progress.
 */
package com.soldaren.util;

import com.soldaren.base.log.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Dns解析模块，包含cdn/服务器域名解析等
 * 1. 检测cdn域名是否可用，不可用则使用第二个cdn域名
 * cdn有两组，对应的云配置值为dns_value1/dns_check1与dns_value2/dns_check2。
 * 2. 检测是否可以连接服务器，不可以则直接连接对应的ip。
 */
public class DnsDetector {
    private static final String LOG_TAG = "dnsdetector";
    /**
     * Starts at a built-in host and is replaced only by the CDN thread in startDetection; it is
     * static, so every caller of the singleton sees the same value.
     */
    private static volatile String activeCdnHost = "cdnringbd.app.example"; //可用的cdn域名
    /**
     * Reset from config at each startDetection, then possibly overwritten by the domain, ip2 or
     * ip3 check; whichever permitted write happens last wins.
     */
    private static volatile String activeServerDomain = "ring.app.example"; //可用的服务器域名
    private static final DnsDetector INSTANCE = new DnsDetector();
    /**
     * One file name per kind of check, so the three server checks running in parallel never
     * download into the same file.
     */
    private static final String VERIFY_CDN_FILE = "verify_cdn.dat";
    private static final String VERIFY_MELNODEX1_FILE = "verify_melnodex1.dat";
    private static final String VERIFY_MELNODEX2_FILE = "verify_melnodex2.dat";
    private static final String VERIFY_MELNODEX3_FILE = "verify_melnodex3.dat";

    /**
     * These defaults are replaced by AppConfig values at the start of every startDetection; the
     * check URLs start empty.
     */
    private String primaryCdnHost = "cdnringhlt.app.example";
    private String primaryCdnCheck = "";
    private String secondaryCdnHost = "cdnringfw.app.example";
    private String secondaryCdnCheck = "";
    private String melnodexCheckUrl = "";
    /**
     * Milliseconds each host lookup is waited for, and how many times the first CDN host is tried;
     * startDetection reloads both from config, passing 8000 and 3 as the parse fallbacks.
     */
    private int detectTimeoutMs = 8000;
    private int retryCount = 3;

    // duoduo的域名、ip2、ip3耗时，-1表示失败或未完成
    private volatile long ip2CostMs = -1;
    /**
     * Elapsed milliseconds of a successful check, -1 for failed or not finished; the timer reads
     * domainCostMs to decide whether ip2 and ip3 run at all, and each ip task reads the other two
     * before taking over the server address.
     */
    private volatile long ip3CostMs = -1;
    private volatile long domainCostMs = -1;

    /**
     * Guards the two static active-host fields: the getters take the read lock, and every writer
     * in startDetection and its tasks takes the write lock.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();


    private DnsDetector() {
    }

    public static DnsDetector getInstance() {
        return INSTANCE;
    }

    /**
     * Builds three lines, one per server address with its last measured cost, where -1 shows a
     * failed or still running check; the domain line has a fixed label, and the ip2 and ip3
     * addresses are read from config on each call.
     */
    public String getDiagnosticInfo() {
        String diagnosticInfo = "";

        String domainInfo = "app.example, costtime:" + domainCostMs + "ms\n\r";
        String ip2Url = AppConfig.getInstance().getString("dd_server_ip_2");
        String ip2Info = ip2Url + ", costtime:" + ip2CostMs + "ms\n\r";
        String ip3Url = AppConfig.getInstance().getString("dd_server_ip_3");
        String ip3Info = ip3Url + ", costtime:" + ip3CostMs + "ms\n\r";

        diagnosticInfo += domainInfo + ip2Info + ip3Info;

        return diagnosticInfo;
    }

    /**
     * Returns right after starting the background work, so results show up later through the
     * getters and getDiagnosticInfo; the timings are reset first so values from an earlier run
     * cannot suppress the ip2 and ip3 checks.
     */
    public void startDetection() {
        domainCostMs = -1;
        ip2CostMs = -1;
        ip3CostMs = -1;

        primaryCdnHost = AppConfig.getInstance().getString("dns_value1");
        primaryCdnCheck = AppConfig.getInstance().getString("dns_check1");
        secondaryCdnHost = AppConfig.getInstance().getString("dns_value2");
        secondaryCdnCheck = AppConfig.getInstance().getString("dns_check2");
        melnodexCheckUrl = AppConfig.getInstance().getString("dns_melnodex_check");
        // The server address is reset before any check runs, so until a check replaces it the
        // getter returns the configured domain, or the built-in default when config gives null or
        // an empty string.
        writeLock.lock();
        try {
            activeServerDomain = AppConfig.getInstance().getString("dd_server_ip_domain");
            if (null == activeServerDomain || activeServerDomain.length() == 0) {
                activeServerDomain = "ring.app.example";
            }
        } finally {
            writeLock.unlock();
        }
        detectTimeoutMs = NumberParser.parseInt(AppConfig.getInstance().getString("dns_timeout"), 8000);
        retryCount = NumberParser.parseInt(AppConfig.getInstance().getString("dns_retry"), 3);

        Logger.debug(LOG_TAG, "detect start");
        Logger.debug(LOG_TAG, "online cdn1:" + primaryCdnHost);
        Logger.debug(LOG_TAG, "online cdn2:" + secondaryCdnHost);
        Logger.debug(LOG_TAG, "online timeout:" + detectTimeoutMs);
        Logger.debug(LOG_TAG, "online retry:" + retryCount);
        Logger.debug(LOG_TAG, "switch condition:" + AppConfig.getInstance().getString("dns_switchcondition"));

        // Network state is refreshed once before giving up; on this early return no check runs and
        // the CDN host keeps its current value.
        if (!NetworkStateUtil.isNetworkAvailable()) {
            Logger.warn(LOG_TAG, "network is not available, reget network status");
            NetworkStateUtil.updateNetworkState(RingDDApp.getContext());
            if (!NetworkStateUtil.isNetworkAvailable()) {
                Logger.error(LOG_TAG, "network is not available");
                return;
            }
        }

        //检测cdn是否可用
        Thread detectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only when the first host both resolves and passes verifyFileUrl; a
                // lookup still running after detectTimeoutMs counts as a failed attempt.
                boolean availableCdn = false;
                // cdn1重试多次均失败，则使用cdn2
                for (int i = 0; i < retryCount; i++){
                    // The lookup runs on its own thread so join can cap the wait; with the
                    // defaults that is up to three attempts of 8000 ms, 24 s of lookup time alone
                    // before the second host is tried.
                    HostResolveThread hostResolveThread = new HostResolveThread(primaryCdnHost);
                    hostResolveThread.start();
                    try {
                        hostResolveThread.join(detectTimeoutMs);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the attempt then reads whatever result the
                        // lookup has so far, usually none.
                        e.printStackTrace();
                    }

                    String primaryResolvedIp = hostResolveThread.getResolvedIp();
                    // The check URL comes from config separately from the host name; the lookup
                    // only decides whether the download is attempted.
                    String detectUrl = primaryCdnCheck;
                    if (primaryResolvedIp != null) {
                        //域名解析成功，检测实际的文件下载情况，成功则使用该域名
                        availableCdn = verifyFileUrl(detectUrl, VERIFY_CDN_FILE, true);
                        if (availableCdn) {
                            Logger.debug(LOG_TAG, "cdn dns available:" + primaryCdnHost + ", ip:" + primaryResolvedIp);
                            writeLock.lock();
                            try {
                                activeCdnHost = primaryCdnHost;
                            } finally {
                                writeLock.unlock();
                            }
                            break;
                        } else {
                            Logger.warn(LOG_TAG, "cdn dns not work:" + primaryCdnHost + ", retry times:" + (i + 1));
                        }
                    } else {
                        Logger.warn(LOG_TAG, "cdn dns not work:" + primaryCdnHost + ", retry times:" + (i + 1));
                    }
                }

                HashMap<String, String> umengMap = new HashMap<String, String>();
                // The second host becomes active whether or not it resolved; its lookup result
                // only feeds the error event and the result field.
                if (!availableCdn) {
                    HostResolveThread hostResolveThread = new HostResolveThread(secondaryCdnHost);
                    hostResolveThread.start();
                    HashMap<String, String> secondaryCdnMap = new HashMap<String, String>();
                    try {
                        hostResolveThread.join(detectTimeoutMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String secondaryResolvedIp = hostResolveThread.getResolvedIp();
                    if (secondaryResolvedIp != null) {
                        secondaryCdnMap.put("cdn2 available", "yes");
                        umengMap.put("result", "cdn2 success");
                    } else {
                        secondaryCdnMap.put("cdn2 available", "no");
                        umengMap.put("result", "fail");
                    }

                    secondaryCdnMap.put("network type", NetworkStateUtil.getNetworkTypeName());
                    MobclickAgent.onEvent(RingDDApp.getContext(),
                            "cdn_dns_error_new", secondaryCdnMap);

                    writeLock.lock();
                    try {
                        activeCdnHost = secondaryCdnHost;
                    } finally {
                        writeLock.unlock();
                    }
                    Logger.debug(LOG_TAG, "availableCdn use cdn2:" + activeCdnHost);
                } else {
                    umengMap.put("result", "cdn1 success");
                }

                Logger.debug(LOG_TAG, "*************melnodex cdn check, use cdn:" + activeCdnHost);
                MobclickAgent.onEvent(RingDDApp.getContext(), "cdn_dns_check", umengMap);
                Logger.debug(LOG_TAG, "detect cdn dns end");
            }
        });
        detectThread.start();

        //检测服务器域名是否可用（实际检测与cdn一样）
        String originalHost;
        // The host part of the check URL is what gets swapped for each candidate server address;
        // if the URL cannot be parsed, a fixed host text is used as the pattern instead.
        try {
            URL url = new URL(melnodexCheckUrl);
            originalHost = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            originalHost = "www.app.example";
        } catch (Exception e) {
            e.printStackTrace();
            originalHost = "www.app.example";
        }

        // Read again from config instead of taken from activeServerDomain, so the check uses the
        // raw configured value even when the default was substituted above.
        final String ipDomain = AppConfig.getInstance().getString("dd_server_ip_domain");
        final String finalOriginalHost = originalHost;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // String.replace swaps every occurrence of the host text, so a check URL whose
                // host is A becomes the same URL with the domain in place of A.
                String urlToCheck = melnodexCheckUrl.replace(finalOriginalHost, ipDomain);
                HashMap<String, String> umengMap = new HashMap<String, String>();
                long startTime = System.currentTimeMillis();
                if (verifyFileUrl(urlToCheck, VERIFY_MELNODEX1_FILE, false)) {
                    long finishTime = System.currentTimeMillis();
                    // A positive cost here makes the timer skip the ip2 and ip3 checks, and stops
                    // either ip task from taking over.
                    domainCostMs = finishTime - startTime;

                    writeLock.lock();
                    try {
                        // Written without any condition, so a domain success that finishes after
                        // ip2 or ip3 replaces their address.
                        activeServerDomain = ipDomain;
                    } finally {
                        writeLock.unlock();
                    }
                    umengMap.put("res", "success");
                    Logger.debug(LOG_TAG, "dd domain check success, use domain:" + ipDomain + ", costtime:" + domainCostMs);
                } else {
                    domainCostMs = -1;
                    Logger.debug(LOG_TAG, "dd domain check failed, domain:" + ipDomain);
                    umengMap.put("res", "fail");
                }
                MobclickAgent.onEvent(RingDDApp.getContext(), "dd_server_domain", umengMap);
            }
        });

        // Runs once after the delay on the Timer thread and only hands the two checks to the pool,
        // so ip2 and ip3 are verified in parallel.
        TimerTask checkTimer = new TimerTask() {
            @Override
            public void run() {
                // 只有在域名检测失败或未完成时，才会校验ip2, ip3
                if (domainCostMs > 0) {
                    Logger.debug(LOG_TAG, "domain has success, do not need check ip2, ip3");
                    return;
                }

                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each address is read from config when the task runs, and is put in place
                        // of the check URL's host in the same way as the domain.
                        String ip2Url = AppConfig.getInstance().getString("dd_server_ip_2");
                        String urlToCheck = melnodexCheckUrl.replace(finalOriginalHost, ip2Url);
                        HashMap<String, String> umengMap = new HashMap<String, String>();
                        long startTime2 = System.currentTimeMillis();
                        if (verifyFileUrl(urlToCheck, VERIFY_MELNODEX2_FILE, false)) {
                            long finishTime2 = System.currentTimeMillis();
                            ip2CostMs = finishTime2 - startTime2;
                            Logger.debug(LOG_TAG, "dd ip2 check success, ip2:" + ip2Url + ", costtime:" + ip2CostMs);

                            // 如果domain和ip3都未完成或失败，则使用ip2
                            if (domainCostMs == -1 && ip3CostMs == -1) {
                                Logger.debug(LOG_TAG, "domain has not done, use ip2");
                                // The first of ip2 and ip3 to succeed while the domain is still at
                                // -1 takes over; for example, if ip3 succeeds first with a cost of
                                // 300, ip2 later sees ip3CostMs as 300 and leaves the address
                                // alone.
                                writeLock.lock();
                                try {
                                    activeServerDomain = ip2Url;
                                } finally {
                                    writeLock.unlock();
                                }
                            }

                            umengMap.put("res", "success");
                        } else {
                            // Kept at -1 so the ip3 task still treats this address as unusable and
                            // may take over.
                            ip2CostMs = -1;
                            umengMap.put("res", "fail");
                            Logger.debug(LOG_TAG, "dd ip2 check failed, ip2:" + ip2Url);
                        }
                        umengMap.put("ip", ip2Url);
                        MobclickAgent.onEvent(RingDDApp.getContext(), "dd_server_ip2", umengMap);
                    }
                });


                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String ip3Url = AppConfig.getInstance().getString("dd_server_ip_3");
                        String urlToCheck = melnodexCheckUrl.replace(finalOriginalHost, ip3Url);
                        HashMap<String, String> umengMap = new HashMap<String, String>();
                        long startTime3 = System.currentTimeMillis();
                        if (verifyFileUrl(urlToCheck, VERIFY_MELNODEX3_FILE, false)) {
                            long finishTime3 = System.currentTimeMillis();
                            ip3CostMs = finishTime3 - startTime3;
                            Logger.debug(LOG_TAG, "dd ip3 check success, ip3:" + ip3Url + ", cost time:" + ip3CostMs);

                            // 如果domain和ip2都未完成或失败，则使用ip3
                            if (domainCostMs == -1 && ip2CostMs == -1) {
                                Logger.debug(LOG_TAG, "domain has not done, use ip3");
                                // Same rule as the ip2 task with the roles swapped.
                                writeLock.lock();
                                try {
                                    activeServerDomain = ip3Url;
                                } finally {
                                    writeLock.unlock();
                                }
                            }

                            umengMap.put("res", "success");
                        } else {
                            ip3CostMs = -1;
                            umengMap.put("res", "fail");
                            Logger.debug(LOG_TAG, "dd ip3 check failed, ip3:" + ip3Url);
                        }
                        umengMap.put("ip", ip3Url);
                        MobclickAgent.onEvent(RingDDApp.getContext(), "dd_server_ip3", umengMap);
                    }
                });
            }
        };

        Timer timer = new Timer();
        // Delay in ms before the alternate addresses are checked, 2000 unless configured, giving
        // the domain check a head start.
        int delayTime = AppConfig.getInstance().getInt("dd_server_ip_delay", 2000);
        timer.schedule(checkTimer, delayTime);
    }

    /**
     * Downloads the check URL into the cache directory and decides pass or fail from the download
     * result and from the content read, according to dns_switchcondition. The content passes when,
     * trimmed, it equals ok with case ignored. With none it passes without downloading. With
     * network it needs both a download and ok content. With content, only a downloaded file
     * holding other text fails, so a failed download passes. Any other value downloads and logs
     * but passes.
     */
    private boolean verifyFileUrl(String urlToCheck, String fileName, boolean isCdn) {
        String switchCondition = AppConfig.getInstance().getString("dns_switchcondition");
        if ("none".equals(switchCondition)) {
            return true;
        }
        Logger.info(LOG_TAG, "verify file url:" + urlToCheck);
        boolean download = false;
        String verifyFilePath = StoragePaths.getDirPath(StoragePaths.DIR_CACHE) + fileName;
        download = HttpRequestUtil.saveUrlToFile(urlToCheck, verifyFilePath, true, 6000, 6000);
        Logger.debug(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check")+"download file success:" + download);
        String content = "";
        // Content stays empty when the download fails or the file is missing, and empty content
        // counts as not ok under both conditions.
        if (download && FileUtils.fileExists(verifyFilePath)) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(verifyFilePath);
                // Only the first 256 bytes are read, in a single read call, and decoded with the
                // platform default charset.
                byte[] buffer = new byte[256];
                int ret = fileInputStream.read(buffer);
                if (ret != -1) {
                    //将数据缓冲处理为字符串，再判断内容是否为"ok"
                    content = new String(buffer, 0, ret);
                    content = content.trim();
                }
                Logger.debug(LOG_TAG, (isCdn ? "CDN_check" : "melnodex_check")+" verify file content:" + content);
                // Unexpected content is passed to HttpRequestUtil.sendLog under a tag chosen by
                // isCdn.
                if (!"ok".equalsIgnoreCase(content)) {
                    String value = content;
                    if (value.length() > 256) {
                        value = content.substring(0, 256);
                    }
                    HttpRequestUtil.sendLog(isCdn ? "cdn_file_check_1" : "melnodex_file_check_1", value);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        HashMap<String, String> umengMap = new HashMap<String, String>();
        boolean isVerifyFileOk = true;
        // Example: a download holding OK followed by a newline trims to OK and passes under both
        // conditions; a failed download gives false under network and true under content.
        if(switchCondition.equals("network")){
            //条件：根据实际下载结果来切换
            isVerifyFileOk = download && "ok".equalsIgnoreCase(content);
            Logger.debug(LOG_TAG, (isCdn?"CDN_check":"melnodex_check") + " [isVerifyFileOk]:" +isVerifyFileOk);
            umengMap.put("downSuc", download ? "true" : "false");
            umengMap.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
            umengMap.put("res", isVerifyFileOk ? "true" : "false");
            MobclickAgent.onEvent(RingDDApp.getContext(), isCdn ? "cdn_file_check_by_network" : "melnodex_file_check_by_network", umengMap);
        }else if(switchCondition.equals("content")){
            //条件：根据文件内容来切换
            isVerifyFileOk =!download || "ok".equalsIgnoreCase(content);
            Logger.debug(LOG_TAG, (isCdn?"CDN_check":"melnodex_check") + " [isVerifyFileOk]:" +isVerifyFileOk);
            umengMap.put("downSuc", download ? "true" : "false");
            umengMap.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
            umengMap.put("res", isVerifyFileOk ? "true" : "false");
            MobclickAgent.onEvent(RingDDApp.getContext(), isCdn ? "cdn_file_check_by_content" : "melnodex_file_check_by_content", umengMap);
        }else{
            //其他条件，例如无条件：默认返回true
            Logger.debug(LOG_TAG, (isCdn?"CDN_check":"melnodex_check")+" [isVerifyFileOk] , 默认返回true");
        }
        return isVerifyFileOk;
    }

    /**
     * Resolves one host name on its own thread so the caller can bound the wait with
     * join(timeout); the address stays null when the lookup fails or is still running.
     */
    public class HostResolveThread extends Thread {
        private String host;
        private InetAddress resolvedAddress;

        public HostResolveThread(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                setResolvedAddress(InetAddress.getByName(host));
            } catch (UnknownHostException e) {
                // 解析失败，保持为null
            }
        }

        /**
         * Both accessors are synchronized so the address set on the lookup thread is visible to
         * the thread that joined it and then reads it.
         */
        private synchronized void setResolvedAddress(InetAddress address) {
            this.resolvedAddress = address;
        }

        public synchronized String getResolvedIp() {
            if (resolvedAddress != null) {
                return resolvedAddress.getHostAddress();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the last published host: the built-in default or an earlier run's choice until the
     * current CDN thread finishes.
     */
    public String getActiveCdnHost() {
        readLock.lock();
        try {
            return activeCdnHost;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the value set at the start of startDetection until a domain, ip2 or ip3 check
     * replaces it.
     */
    public String getActiveServerDomain() {
        readLock.lock();
        try {
            return activeServerDomain;
        } finally {
            readLock.unlock();
        }
    }
}
