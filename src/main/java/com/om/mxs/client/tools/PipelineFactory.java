/*
 * Builds and runs a multithreaded producer, transformer and consumer pipeline. PipelineBuilder
 * collects stages in order: a Producer first, then each attached Transformer or Transformer array
 * wrapped in a ParallelisedStage whose worker substages share one bounded input Buffer, and
 * finally a Consumer, which yields a Pipeline that links each stage to the next. Elements travel
 * through forwardToNext into the next stage's consume, which puts them into a Buffer that the next
 * worker thread takes from. When a running stage ends, markStageFinished calls
 * previousStageFinished on its successor, which pushes end-of-stream markers downstream so each
 * thread stops in turn. awaitUntilFinished waits on the last stage.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.exec.ExecutorsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

class PipelineFactory {

	private PipelineFactory() {}

	static class PipelineBuilder<X> {
		private ArrayList<Stage> stages;

		private PipelineBuilder() {
		}

		static <T> PipelineBuilder<T> newPipeline(Producer<T> producer) {
			PipelineBuilder<T> pb = new PipelineBuilder<T>();
			pb.stages = new ArrayList<Stage>();
			ProducerStageImpl<T> stage = new ProducerStageImpl<T>(producer);
			pb.addStage(stage);
			return pb;
		}

		<I, O> PipelineBuilder<O> attach(Transformer<I, O> transformer) {
			Buffer<I> buffer = new Buffer<I>();
			TransformerStageImpl<I, O> stage = new TransformerStageImpl<I, O>(transformer, buffer);

			// A single transformer still goes through a ParallelisedStage with one substage, so
			// end-of-stream and fan-in work exactly as in the array form.
			ParallelisedStage ps = new ParallelisedStage<I, O>(buffer, Arrays.asList(stage));
			return add(ps);
		}

		<I, O> PipelineBuilder<O> attach(Transformer<I,O>[] transformers) {
			Buffer<I> buffer = new Buffer<I>();

			List<TransformerStageImpl<I,O>> substages = new ArrayList<TransformerStageImpl<I,O>>(transformers.length);
			for (Transformer<I,O> t : transformers) {
				// All substages take from the same buffer, so each element is transformed by
				// whichever worker takes it first, and output order across workers is not kept.
				TransformerStageImpl<I, O> stage = new TransformerStageImpl<I, O>(t, buffer);
				substages.add(stage);			
			}

			ParallelisedStage<I,O> ps = new ParallelisedStage<>(buffer, (List) substages);
			return add(ps);
		}
		
		<I> Pipeline attach(Consumer<I> consumer) {
			ConsumerStageImpl<I> stage = new ConsumerStageImpl<>(consumer);
			addStage(stage);
			return new Pipeline(stages);
		}

		private <O> PipelineBuilder<O> add(Stage stage) {
			addStage(stage);

			PipelineBuilder<O> newBuilder = new PipelineBuilder<O>();
			newBuilder.stages = stages;
			// Once the list is nulled, any later attach on this builder fails with a
			// NullPointerException, so only the returned builder can continue the chain.
			stages = null; // once "sub-builder" created this invocation is no longer valid
			return newBuilder;
		}

		private void addStage(Stage stage) {
			stages.add(stage);
		}

	}

	static class Pipeline {

		private ExecutorService execSvc;
		private boolean internalExecSvc;
		private ArrayList<Stage> stages = new ArrayList<Stage>();
		private boolean started = false;

		Pipeline(ArrayList<Stage> stages) {
			this.stages = stages;

			// Links stage j to stage j+1; the last stage, the consumer, gets no successor.
			for (int j = 0; j < stages.size() - 1; j++) {
				Stage current = stages.get(j);
				Stage next = stages.get(j + 1);
				current.connectToNext(next);
			}
		}

		void start() {
			synchronized (this) {
				if (started) {
					throw new IllegalStateException("Pipeline was already started");
				}
				started = true;
			}

			// Passing null always creates an internal cached pool of daemon threads, so every
			// runnable stage and substage gets its own thread for its blocking loop.
			ExecutorService execs = setupExecutorService(null);
			for (Stage stage : stages) {
				if (stage instanceof RunnableStage) {
					// A ParallelisedStage is not itself runnable; its substages are submitted
					// through ps.start instead.
					execs.execute((RunnableStage) stage);
				} else if (stage instanceof ParallelisedStage) {
					ParallelisedStage<?, ?> ps = (ParallelisedStage<?, ?>) stage;
					ps.start(execs);
				}
			}
		}

		void cancel() {
			// Only a pool created here is shut down; shutdownNow interrupts the stage threads,
			// which then leave their loops.
			if (execSvc != null && internalExecSvc) {
				execSvc.shutdownNow();
			}
		}

		boolean hadException() {
			for (Stage s : stages) {
				if (s.hadException()) {
					return true;
				}
			}
			return false;
		}

		Exception getException() {
			// Returns the first exception in stage order, even when later stages also failed.
			for (Stage s : stages) {
				if (s.hadException()) {
					return s.getException();
				}
			}
			return null;
		}

		void awaitUntilFinished(long timeoutMs) throws InterruptedException, TimeoutException {
			// The last stage is the consumer, which finishes only after taking end-of-stream,
			// failing or being interrupted; end-of-stream reaches it only after the stages before
			// it have marked themselves finished.
			Stage s = stages.get(stages.size() - 1);
			s.awaitUntilFinished(timeoutMs);
		}

		private ExecutorService setupExecutorService(ExecutorService provided) {
			execSvc = provided;
			if (execSvc == null) {
				ThreadFactory threadFactory = ExecutorsUtils.newDaemonThreadFactory("pipeline");
				execSvc = Executors.newCachedThreadPool(threadFactory);
				internalExecSvc = true;
			}
			return execSvc;
		}
	}

	/**
	 * Marks stages that accept pushed elements; consume may block while the receiving buffer is
	 * full.
	 */
	private interface ConsumingStage<T> {
		void consume(T element) throws InterruptedException;
	}

	private static class ParallelisedStage<T, U> extends Stage implements ConsumingStage<T> {

		private Buffer<T> incomingBuffer;
		private final List<RunnableStage> internalStages;
		private InternalOutgoingStage<U> outStage;

		ParallelisedStage(Buffer<T> incomingBuffer, List<RunnableStage> internalStages) {
			this.incomingBuffer = incomingBuffer;
			this.internalStages = internalStages;

			// The counter starts at the number of substages, so the outgoing stage finishes only
			// after all of them have.
			this.outStage = new InternalOutgoingStage<>(internalStages.size());
		}

		void start(ExecutorService execs) {
			for (RunnableStage s : internalStages) {
				// Substages forward results into outStage, which relays them to the stage after
				// this one; this stage's own nextStage stays unset.
				s.connectToNext(outStage);
				execs.execute(s);
			}
		}

		public void consume(T element) throws InterruptedException {
			this.incomingBuffer.put(element);
		}

		@Override
		void connectToNext(Stage stage) {
			this.outStage.connectToNext(stage);
		}

		@Override
		Exception getException() {
			for (RunnableStage s : internalStages) {
				if (s.hadException()) {
					return s.getException();
				}
			}
			return super.getException();
		}

		@Override
		void previousStageFinished() {
			// end of stream on incoming buffer
			try {
				// One marker per substage, because each worker stops after taking a single marker;
				// with 3 workers, 3 markers queue behind any pending elements.
				for (int i = 0; i < internalStages.size(); i++) {
					incomingBuffer.putEndOfStream();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private static class InternalOutgoingStage<T> extends Stage implements ConsumingStage<T> {

		private final AtomicInteger awaitingFor;

		InternalOutgoingStage(int numSubstages) {
			awaitingFor = new AtomicInteger(numSubstages);
		}

		public void consume(T element) throws InterruptedException {
			forwardToNext(element);
		}

		@Override
		void previousStageFinished() {
			// decrementAndGet is atomic, so when substages finish concurrently exactly one sees 0
			// and passes the finish downstream.
			int remaining = awaitingFor.decrementAndGet();
			if (remaining == 0) {
				markStageFinished();
			}
		}
	}

	private static class Buffer<T> {
		/**
		 * Matched by identity in take, so each Buffer has its own marker and a real element, even
		 * one wrapping null, is never mistaken for end-of-stream.
		 */
		private final Element<T> END_OF_STREAM = new Element<T>(null);

		private final BlockingQueue<Element<T>> queue;

		Buffer() {
			// Bounded to 10,000 entries: put blocks when the queue is full, which holds an
			// upstream stage to the pace of its consumers.
			queue = new ArrayBlockingQueue<Element<T>>(10 * 1000);
		}

		void put(T e) throws InterruptedException {
			Element<T> element = new Element<T>(e);
			queue.put(element);
		}

		void putEndOfStream() throws InterruptedException {
			queue.put(END_OF_STREAM);
		}

		public T take() throws EndOfStreamException, InterruptedException {
			Element<T> element = queue.take();

			if (element == END_OF_STREAM) {
				throw new EndOfStreamException();
			}
			return element.value;
		}
	}

	static class EndOfStreamException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static class Element<T> {
		T value;

		Element(T value) {
			this.value = value;
		}
	}

	/**
	 * Transforms one object into another. This is a pluggable function which implements the business logic.
	 */
	interface Transformer<T, U> {
		U transform(T input);
	}

	/**
	 * Consumer is a function which consumes the objects at the end of the pipeline.
	 */
	interface Consumer<T> {
		void consume(T element);
	}

	/**
	 * Reads the objects into the pipeline. This is the initiator of the pipe.
	 */
	interface Producer<T> {
		T produce();
	}

	private static class ProducerStageImpl<T> extends RunnableStage {

		private final Producer<T> producer;

		private ProducerStageImpl() {
			producer = null;
		}

		private ProducerStageImpl(Producer<T> producer) {
			this.producer = producer;
		}

		@Override
		protected boolean executeStep() throws InterruptedException {
			T res = null;
			if (producer != null) {
				// A stage built with the no-argument constructor has no producer and ends on its
				// first step.
				res = producer.produce();
			}
			if (res == null) {
				// null means finished (the definition of the interface)
				return false;
			}
			forwardToNext(res);
			return true;
		}
	}

	private static class ConsumerStageImpl<T> extends RunnableStage implements ConsumingStage<T> {

		private final Buffer<T> buffer;
		private final Consumer<T> consumer;

		ConsumerStageImpl(Consumer<T> consumer) {
			this.consumer = consumer;
			this.buffer = new Buffer<T>();
		}

		public void consume(T element) throws InterruptedException {
			buffer.put(element);
		}

		@Override
		void previousStageFinished() {
			try {
				buffer.putEndOfStream();
			} catch (InterruptedException e) {
			}
		}

		@Override
		protected boolean executeStep() throws InterruptedException {
			try {
				T element = buffer.take();
				consumer.consume(element);
				return true;
			} catch (EndOfStreamException e) {
				return false;
			}
		}
	}

	private static class TransformerStageImpl<T, U> extends RunnableStage {

		private final Transformer<T, U> transformer;
		private final Buffer<T> incomingQueue;

		private TransformerStageImpl(Transformer<T, U> transformer, Buffer<T> incomingQueue) {
			this.transformer = transformer;
			this.incomingQueue = incomingQueue;
		}

		@Override
		protected boolean executeStep() throws InterruptedException {
			try {
				T element = incomingQueue.take();
				U result = transformer.transform(element);
				// A null result is dropped rather than forwarded, so a transformer can filter
				// elements out.
				if (result != null) {
					forwardToNext(result);
				}
				return true;
			} catch (PipelineFactory.EndOfStreamException e) {
				return false;
			}
		}
	}

	private abstract static class RunnableStage extends Stage implements Runnable {

		@Override
		public void run() {
			try {
				boolean doContinue;
				do {
					// The interrupt flag is checked before each step, so shutdownNow ends the loop
					// even when a step does not block.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					doContinue = executeStep();
				} while (doContinue);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the blocking call cleared; an interrupt ends
				// the stage without recording an exception.
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				setException(e);
				return;
			} finally {
				// Runs on normal end, interrupt and failure alike, so the next stage is sent
				// end-of-stream even when this one fails.
				markStageFinished();
			}
		}

		/**
		 * @return true should continue loop; false the loop should stop
		 */
		abstract protected boolean executeStep() throws InterruptedException;
	}

	private abstract static class Stage {

		/**
		 * Counted down once by markStageFinished; awaitUntilFinished blocks on it.
		 */
		private final CountDownLatch stageFinished = new CountDownLatch(1);
		protected Stage nextStage;
		private Exception exc;

		Stage() {
		}

		void previousStageFinished() {
			// is used for stages which need to put "end-of-stream" to the following stage - e.g. buffer, other internal end stages.
		}

		void connectToNext(Stage stage) {
			// A stage has at most one successor, so linking a second time is rejected.
			if (nextStage != null) {
				throw new IllegalStateException("Next stage already configured");
			}
			nextStage = stage;
		}

		boolean hadException() {
			return getException() != null;
		}

		Exception getException() {
			return exc;
		}

		void setException(Exception e) {
			exc = e;
		}

		void markStageFinished() {
			stageFinished.countDown();

			if (nextStage != null) {
				nextStage.previousStageFinished();
			}
		}

		void awaitUntilFinished(long timeoutMs) throws TimeoutException, InterruptedException {
			if (!stageFinished.await(timeoutMs, TimeUnit.MILLISECONDS)) {
				throw new TimeoutException();
			}
		}

		<T> void forwardToNext(T element) throws InterruptedException {

			// Elements go only to a successor that implements ConsumingStage; with no successor,
			// or one of another kind, the element is not passed on.
			if (nextStage instanceof ConsumingStage) {
				@SuppressWarnings("unchecked")
				ConsumingStage<T> nextConsumer = (ConsumingStage<T>)nextStage;
				nextConsumer.consume(element);
			}
		}
	}
}
