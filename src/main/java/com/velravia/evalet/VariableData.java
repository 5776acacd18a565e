/*
 * Process-wide singleton holding mutable screen, session and navigation flags plus a list of open
 * activities. getInstance creates the object on first call and returns the same one afterwards.
 * Setters write through getInstance(), which is the same object as this. No activity list is
 * created here: setActivityList must supply one before addActivity, close, removeActivity or
 * finishActivityExceptThis run, or they throw NullPointerException. EvaletReceiver reads the
 * ignore-push flag to drop some notifications.
 */
package com.velravia.evalet;

import android.app.Activity;

import com.velravia.evalet.activity.BaseActivity;
import com.velravia.evalet.entity.TripInfo;

import java.util.List;

/**
 * @Description:存储全局数据
 */
public class VariableData {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static VariableData instance;

    /**
     * Auto-login starts enabled and data clearing disabled.
     */
    private boolean needAutoLogin = true;
    private boolean needClearData = false;

    private boolean isRefreshUserInfo = false;

    private boolean isFromStepTwo = false;

    private int currentTargetTab = 0;

    private boolean firstLoad = true;

    /**
     * Public like selectedCityId, so callers can change it without going through the setter.
     */
    public boolean hasSession = false;

    /**
     * Holds -1 until setSelectedCityId is called.
     */
    public long selectedCityId = -1l;

    private boolean isAirportValet = false;

    /**
     * While true, EvaletReceiver drops received notifications with status 6 or 7 outside auto
     * mode.
     */
    private boolean ignoreJPushBroadcast = false;

    private boolean isFromHistory = false;

    private boolean isCheckOrder = true;

    /**
     * Starts at -2 until setSwitchTag is called.
     */
    private int switchTag = -2;
    private boolean isFromMessageCenter = false;
    private boolean hasMessage = false;
    /**
     * Null until setActivityList; the setter stores the caller's list object itself, so changes
     * made through either reference are shared.
     */
    private List<BaseActivity> activityList;
    private boolean isFromOrderRecode = false;

    private TripInfo tripInfo;

    // 用户的屏幕宽高
    private int screenWidth, screenHeight;

    /**
     * Private, so the only way to obtain the object is getInstance.
     */
    private VariableData() {

    }

    public static VariableData getInstance() {
        if (instance == null)
            instance = new VariableData();
        return instance;
    }

    public boolean isNeedAutoLogin() {
        return needAutoLogin;
    }

    public void setNeedAutoLogin(boolean needAutoLogin) {
        // getInstance() returns this same object once it exists, so this write equals assigning
        // the field on this.
        getInstance().needAutoLogin = needAutoLogin;
    }

    public boolean isNeedClearData() {
        return needClearData;
    }

    public void setNeedClearData(boolean needClearData) {
        getInstance().needClearData = needClearData;
    }

    public boolean isRefreshUserInfo() {
        return isRefreshUserInfo;
    }

    public void setRefreshUserInfo(boolean isRefreshUserInfo) {
        getInstance().isRefreshUserInfo = isRefreshUserInfo;
    }


    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        getInstance().firstLoad = firstLoad;
    }

    public boolean isFromStepTwo() {
        return isFromStepTwo;
    }

    public void setFromStepTwo(boolean isFromStepTwo) {
        getInstance().isFromStepTwo = isFromStepTwo;
    }

    public int getCurrentTargetTab() {
        return currentTargetTab;
    }

    public void setCurrentTargetTab(int currentTargetTab) {
        getInstance().currentTargetTab = currentTargetTab;
    }

    public TripInfo getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripInfo tripInfo) {
        getInstance().tripInfo = tripInfo;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        getInstance().screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        getInstance().screenHeight = screenHeight;
    }

    public boolean isHasSession() {
        return hasSession;
    }

    public void setHasSession(boolean hasSession) {
        getInstance().hasSession = hasSession;
    }


    public long getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(long selectedCityId) {
        getInstance().selectedCityId = selectedCityId;
    }

    public boolean isIgnoreJPushBroadcast() {
        return ignoreJPushBroadcast;
    }

    public void setIgnoreJPushBroadcast(boolean ignoreJPushBroadcast) {
        getInstance().ignoreJPushBroadcast = ignoreJPushBroadcast;
    }

    public boolean isAirportValet() {
        return isAirportValet;
    }

    public void setAirportValet(boolean isAirportValet) {
        // Writes the field directly; same effect as the other setters.
        this.isAirportValet = isAirportValet;
    }

    public List<BaseActivity> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<BaseActivity> list) {
        getInstance().activityList = list;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addActivity(BaseActivity activity) {
        getInstance().activityList.add(activity);
    }

    /**
     * Finishes each non-null entry, then empties the list, so no entries remain afterwards.
     */
    public void close() {
        for (Activity a : activityList) {
            if (a != null) {
                a.finish();
            }
        }
        getInstance().activityList.clear();
    }

    /**
     * Removes only the first entry equal to activity; the break right after removal stops the
     * for-each loop from advancing an iterator over a changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeActivity(Activity activity) {
        for (Activity a : activityList) {
            if (a != null && a.equals(activity)) {
                getInstance().activityList.remove(a);
                break;
            }
        }
    }

    /**
     * Matches on exact canonical class name, so a subclass of clz is finished. Example: for [Home,
     * Login, Order] with clz Home, Login and Order are finished and the list becomes [Home]. If
     * several entries match, only the last one seen is kept in the list, and earlier matches are
     * dropped without being finished.
     */
    public void finishActivityExceptThis(Class clz) {
        BaseActivity actity = null;
        for (BaseActivity a : activityList) {
            if (a != null && a.getClass().getCanonicalName().equals(clz.getCanonicalName())) {
                actity = a;
            } else if (a != null) {
                a.finish();
            }
        }
        getInstance().activityList.clear();
        getInstance().activityList.add(actity);
    }

    public boolean isFromHistory() {
        return isFromHistory;
    }

    public void setFromHistory(boolean isFromHistory) {
        getInstance().isFromHistory = isFromHistory;
    }

    public boolean isCheckOrder() {
        return isCheckOrder;
    }

    public void setCheckOrder(boolean isCheckOrder) {
        getInstance().isCheckOrder = isCheckOrder;
    }

    public int getSwitchTag() {
        return switchTag;
    }

    public void setSwitchTag(int switchTag) {
        getInstance().switchTag = switchTag;
    }

    public boolean isFromMessageCenter() {
        return isFromMessageCenter;
    }

    public void setFromMessageCenter(boolean isFromMessageCenter) {
        getInstance().isFromMessageCenter = isFromMessageCenter;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        getInstance().hasMessage = hasMessage;
    }

    public boolean isFromOrderRecode() {
        return isFromOrderRecode;
    }

    public void setFromOrderRecode(boolean isFromOrderRecode) {
        getInstance().isFromOrderRecode = isFromOrderRecode;
    }
}
