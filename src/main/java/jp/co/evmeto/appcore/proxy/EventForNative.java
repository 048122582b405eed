/*
 * Queues Runnables from any thread and runs them in order on the caller's thread when eventProc is
 * called. Events added while eventProc is draining go to a reserve list and are moved to the main
 * queue at the end, so they run on the next eventProc call rather than the current one. Touch
 * events are also tracked in touch_events_, so clearTouch can drop those still pending from both
 * queues.
 */
package jp.co.evmeto.appcore.proxy;

import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class EventForNative {
	/* UIイベントキュー */
	private static List<Runnable> event_queue_
		= Collections.synchronizedList(new LinkedList<Runnable>());
	/* イベント処理中に追加されたイベントを一時的に保持するキュー */
	private static List<Runnable> reserve_event_queue_
		= Collections.synchronizedList(new LinkedList<Runnable>());
	/* UIイベントキューにあるタッチイベントのキュー */
	private static List<Runnable> touch_events_
		= Collections.synchronizedList(new LinkedList<Runnable>());
	private static boolean exec_event_proc_ = false;

	public static int TOUCH_STATE_DOWN = 0;
	public static int TOUCH_STATE_MOVE = 1;
	public static int TOUCH_STATE_UP = 2;

	public static void addQueue(final Runnable run)
	{
		// The list chosen depends on whether eventProc is draining at this moment.
		if(exec_event_proc_){
			reserve_event_queue_.add(run);
		}else{
			event_queue_.add(run);
		}
	}
	
	public static void addTouch(final float x, final float y, final int state)
	{
		final Runnable r = new Runnable(){
			@Override
			public void run() {
				Native.handleTap(state, Math.round(x), Math.round(y));
			}
		};
		addQueue(r);
		// The same Runnable object sits in both lists, and clearTouch and eventProc remove it by
		// identity.
		touch_events_.add(r);
	}
	
	public static void addBackToggle()
	{
		final Runnable r = new Runnable(){
			@Override
			public void run() {
				// The press is reported now and the release is queued. Because this runs inside
				// eventProc, the release runs only on the next eventProc call.
				Native.eventBackToggle(true);
				final Runnable rr = new Runnable(){
					@Override
					public void run() {
						Native.eventBackToggle(false);
					}};
				addQueue(rr);
			}};
		addQueue(r);
	}
	
	public static void clearTouch()
	{
		synchronized(EventForNative.class){
			while(!touch_events_.isEmpty()){
				final Runnable r = touch_events_.remove(0);
				// Removes every pending touch from both queues; touches that already ran were
				// taken out of touch_events_ by eventProc.
				event_queue_.remove(r);
				reserve_event_queue_.remove(r);
			}
		}
	}

	public static synchronized void eventProc()
	{
		synchronized(EventForNative.class){
			exec_event_proc_ = true;
			while(!event_queue_.isEmpty()){
				final Runnable r = event_queue_.remove(0);
				// Removing the touch here keeps clearTouch from acting later on a touch that has
				// already run.
				touch_events_.remove(r);
				r.run();
			}
			while(!reserve_event_queue_.isEmpty()){
				final Runnable r = reserve_event_queue_.remove(0);
				// Events are moved only after the main queue is empty, so those queued during this
				// pass keep their order and wait for the next call.
				event_queue_.add(r);
			}
			exec_event_proc_ = false;
		}
	}
	
	public static int getEventQueueCount()
	{
		return event_queue_.size();
	}
	
	/**
	 * デフォルトのタイムアウト(1000ms)でイベントキューの処理完了を
	 * 待つ
	 */
	public static void waitEventProcFinish()
	{
		waitEventProcFinish(1000);
	}

	/**
	 * イベントキューの処理完了を待つ。
	 * 指定した時間が経過しても処理が完了しない場合は無視して戻ります
	 * @param timeout_ms 待ち合わせのタイムアウト時間
	 */
	public static void waitEventProcFinish(final long timeout_ms)
	{
		final long start_time = SystemClock.elapsedRealtime();
		// Polls every millisecond until the main queue is empty or the timeout passes; events in
		// the reserve list are not counted.
		while(start_time + timeout_ms > SystemClock.elapsedRealtime()){
			final int queue_count = EventForNative.getEventQueueCount();
			if(queue_count == 0){
				/* イベントキュー処理完了 */
				break;
			}else{
				/* ちょっと待ってあげる */
				SystemClock.sleep(1);
			}
		}
	}

}
