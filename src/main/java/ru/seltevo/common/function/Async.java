package ru.seltevo.common.function;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Result of work run off the calling thread (in the client: off the event dispatch thread).
 * Failures are logged; get() rethrows them unchecked, and the then* steps are skipped.
 */
public class Async<T>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Daemon threads, so pending work does not keep the JVM from exiting; the pool grows with
     * demand.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool( r -> {
        Thread thread = new Thread( r, "async" );
        thread.setDaemon( true );
        return thread;
    } );

    private final CompletableFuture<T> future;

    private Async( CompletableFuture<T> future )
    {
        this.future = future;
    }

    /**
     * Runs callable in the background; the result is its value.
     */
    public static <T> Async<T> of( Callable<T> callable )
    {
        CompletableFuture<T> future = new CompletableFuture<>();
        EXECUTOR.execute( () -> {
            try
            {
                future.complete( callable.call() );
            }
            catch( Throwable e )
            {
                logger.error( e.getMessage(), e );
                future.completeExceptionally( e );
            }
        } );
        return new Async<>( future );
    }

    /**
     * Runs work in the background; the result is null once it is done.
     */
    public static Async<Void> of( TryCall work )
    {
        return of( () -> {
            // Exceptions reach the result; ofWithTry shows them to the user instead.
            work.callThrows();
            return null;
        } );
    }

    /**
     * Runs work in the background through {@link TryCall#call()}, so an error is shown to the user
     * rather than kept in the result.
     */
    public static Async<Void> ofWithTry( TryCall work )
    {
        return of( () -> {
            // call() handles Exceptions, so the result completes normally; an Error still fails
            // it.
            work.call();
            return null;
        } );
    }

    /**
     * A result that some code completes later by {@link #complete(Object)}.
     */
    public static <T> Async<T> uncompleted()
    {
        return new Async<>( new CompletableFuture<>() );
    }

    public void complete( T value )
    {
        // Only the first completion counts; later calls change nothing.
        future.complete( value );
    }

    /**
     * Waits for the result.
     */
    public T get()
    {
        try
        {
            // Blocks until completion; for an uncompleted() result, until complete is called.
            return future.join();
        }
        catch( CompletionException | CancellationException e )
        {
            // A checked cause is wrapped; an unchecked one is thrown as it is.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if( cause instanceof RuntimeException )
            {
                throw (RuntimeException)cause;
            }
            if( cause instanceof Error )
            {
                throw (Error)cause;
            }
            throw new RuntimeException( cause );
        }
    }

    /**
     * Passes the result to consumer in the background; the returned result is done after it.
     */
    public Async<Void> thenAccept( ThrowingConsumer<? super T> consumer )
    {
        // If this result failed, consumer is skipped and the returned result fails too.
        return new Async<>( future.thenAcceptAsync( logged( consumer ), EXECUTOR ) );
    }

    /**
     * Passes the result to consumer on the Swing event dispatch thread.
     */
    public Async<Void> thenSwing( Consumer<? super T> consumer )
    {
        // invokeLater as the executor runs consumer on the event dispatch thread.
        return new Async<>( future.thenAcceptAsync( logged( consumer ), SwingUtilities::invokeLater ) );
    }

    private static <T> Consumer<T> logged( Consumer<? super T> consumer )
    {
        return t -> {
            try
            {
                consumer.accept( t );
            }
            catch( RuntimeException | Error e )
            {
                logger.error( e.getMessage(), e );
                // Rethrown so the returned result fails as well as being logged.
                throw e;
            }
        };
    }
}
