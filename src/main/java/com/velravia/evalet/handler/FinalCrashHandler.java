/*
 * Replaces the process-wide uncaught-exception handler with a singleton that writes crash details
 * to a daily error file and then ends the process. init must run first, because it stores the
 * Context and the handler that was installed before. When no Context is set or the throwable is
 * null, the crash goes to that saved handler if one exists. In every other case a toast is
 * attempted on a fresh Looper thread and the process is killed.
 */
package com.velravia.evalet.handler;

import android.content.Context;
import android.os.Looper;

import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.LogUtil;
import com.velravia.evalet.utils.NetStateUtil;
import com.velravia.evalet.utils.TUtil;

/**
 * 捕捉应用程序异常并交给应用程序处理的类 1)当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误日志 2)收集程序异常日志并保存在文件中
 */
public final class FinalCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final boolean DEBUG = true;

	/** CrashHandler实例 */
	private static FinalCrashHandler INSTANCE;

	/** 程序的Context对象 */
	private Context mContext;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 保证只有一个CrashHandler实例 */
	private FinalCrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static FinalCrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FinalCrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * Clearing the Context makes handleException return false, so later crashes fall back to the
	 * saved default handler.
	 */
	public static void destoryFinalCrashHandler() {
		INSTANCE.mContext = null;
	}

	/**
	 * 初始化, 注册Context对象 获取系统默认的UncaughtException处理器 设置该CrashHandler为程序的默认处理器
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		LogUtil.getInstance().e("崩溃了..", ex.toString());

		// The else branch also runs when handling failed and no previous handler was saved, so the
		// process is still killed in that case.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// A toast needs a thread with a prepared Looper, so the toast is raised on a new
			// thread between Looper.prepare and Looper.loop.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					if (mContext != null) {
						TUtil.s(mContext,"抱歉，应用闪退了~");
					}
					Looper.loop();
				}
			}.start();

			LogUtil.d("wang","抱歉，应用闪退了~");

			android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程
			System.exit(0);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并记录到文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// Without a Context nothing can be written, so false is returned and the caller delegates
		// to the saved handler.
		if (ex == null || mContext == null) {
			return false;
		}

		// 把错误记录到自定义崩溃日志文件目录中
		LogUtil.getInstance().logToFile(mContext, ex, FileUtils.getTodayErrorFilePath());

		String deviceInfo = LogUtil.getInstance().collectDeviceInfo(mContext);
		String errorInfo = LogUtil.prepareExceptionIfo(ex);
		String msg = deviceInfo + errorInfo;

		LogUtil.i("1", "程序崩溃了 -_-!!," + msg);
		NetStateUtil.isNetworkConnected(mContext);
		return true;
	}

}
