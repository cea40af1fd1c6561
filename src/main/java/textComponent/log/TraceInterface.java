/*
 * Contract for trace back ends: a leveled trace with class and method names, a Throwable variant,
 * and one shorthand per level.
 */
package textComponent.log;

public interface TraceInterface
{
    void trace( int level, String className, String methodName, String message );

    void trace( Throwable throwable );

    void traceDebug( String message );

    void traceInfo( String message );

    void traceWarning( String message );

    void traceError( String message );
}
