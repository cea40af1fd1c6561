/*
 * Static facade that sends all tracing to one replaceable TraceInterface, which is DefaultTraceImp
 * unless setTraceObj swaps it. Every method is static synchronized, so all calls are serialized on
 * the class and a swap cannot interleave with a trace call. main is a timing loop that depends on
 * the default implementation still being installed.
 */
package textComponent.log;

public class DebugTracer
{
    private static TraceInterface traceObj = new DefaultTraceImp();

    public static synchronized void trace( int level, String className,
        String methodName, String message )
    {
        traceObj.trace( level, className, methodName, message );
    }

    public static synchronized void trace( Throwable throwable )
    {
        traceObj.trace( throwable );
    }
    
    public static synchronized void traceDebug( String message )
    {
        traceObj.traceDebug( message );
    }

    public static synchronized void traceError( String message )
    {
        traceObj.traceError( message );
    }

    public static synchronized void traceInfo( String message )
    {
        traceObj.traceInfo( message );
    }

    public static synchronized void traceWarning( String message )
    {
        traceObj.traceWarning( message );
    }

    public static synchronized TraceInterface getTraceObj()
    {
        return traceObj;
    }

    /**
     * After a null is set, every later trace call throws NullPointerException.
     */
    public static synchronized void setTraceObj( TraceInterface traceObj )
    {
        DebugTracer.traceObj = traceObj;
    }

    // debug
    public static void main( String[] args )
    {
        long l1 = System.currentTimeMillis();
        // Writes 100000 warnings and prints the elapsed milliseconds. The cast below fails if
        // setTraceObj has installed another type.
        for ( int i = 0; i < 100000; i++ )
        {
            traceWarning( "jdoe made!!!! bad warning!!" );
        }
        long l2 = System.currentTimeMillis();
        System.out.println( l2 - l1 );
        ((DefaultTraceImp)getTraceObj()).closeOutputWriter();
    }

}
