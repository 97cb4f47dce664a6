/*
 * Supplies daemon threads for background work: a shared cached pool for fire-and-forget tasks, and
 * a factory that makes named daemon threads. Daemon threads do not keep the JVM running once all
 * other threads have ended.
 */
package com.om.mxs.client.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorsUtils {
	
	private ExecutorsUtils() { }
	
	// --------------------------------------------------------------------------------------------------------------
	
	private static final AtomicInteger _count = new AtomicInteger();
	
	/**
	 * Idle threads are reused and new ones are created on demand; the static counter names them
	 * ClientExecutor-1, ClientExecutor-2 and so on across the whole process.
	 */
	private static final ExecutorService _execCached = Executors.newCachedThreadPool(new ThreadFactory(){
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r, "ClientExecutor-" + _count.incrementAndGet());
			th.setDaemon(true);
			return th;
		}
	});

	
	public static void executeNowOnDaemon(Runnable command) {
		_execCached.execute(command);
	}
	
	public static ThreadFactory newDaemonThreadFactory(final String threadsPrefix) {
		return new InternalThreadFactory(threadsPrefix);
	}
	
	// --------------------------------------------------------------------------------------------------------------
	
	private static class InternalThreadFactory implements ThreadFactory {
		private final String prefix;
		private final AtomicInteger index = new AtomicInteger();
		
		private InternalThreadFactory( String prefix) {
			if (prefix == null) {
				prefix = "InternalThreads";
			}
			// A missing trailing dash is added, so "Worker" and "Worker-" both yield Worker-1, and
			// null yields InternalThreads-1.
			this.prefix = prefix.endsWith("-") ? prefix : prefix + "-";
		}

		@Override
		public Thread newThread(Runnable runnable) {
			final Thread th = new Thread(runnable, prefix + index.incrementAndGet());
			th.setDaemon(true);
			return th;
		}
	}
}
