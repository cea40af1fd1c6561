/*
 * Formats trace entries as "[thread]date time|LEVEL|class|method|message" in one reused buffer. It
 * writes them to standard output in screen mode, otherwise to rolling text files. In file mode,
 * checkFileSize opens the first file on the first write and starts a new one when the running size
 * would pass the limit. getLogFileName names each file from the directory, prefix and a timestamp
 * to the second, adding a serial suffix when two names fall in the same second. Every public
 * method is synchronized on the instance, which guards the shared buffer, calendar and writer.
 */
package textComponent.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DefaultTraceImp implements TraceInterface
{
    /**
     * Levels are ordered: an entry is written only if its level is at least traceLevel. For
     * example, traceLevel 3 (WARNING) drops DEBUG (1) and INFO (2).
     */
    public static final int DEBUG_LEVEL = 1;
    public static final int INFO_LEVEL = 2;
    public static final int WARNING_LEVEL = 3;
    public static final int ERROR_LEVEL = 4;

    private int traceLevel = DEBUG_LEVEL;
    private boolean enableDebug = true;
    /**
     * False means file output; currentWriter then stays null until the first write opens a file.
     */
    private boolean screenMode = false;

    private boolean autoFlush = true;
    
    private String filePrefix = "TextComponentTrace_";
    private File directory = new File( "c:\\" );
    private PrintWriter currentWriter;
    /**
     * Base name, without serial or extension, of the last file opened; used to detect a second
     * file within the same second.
     */
    private String currentFilePrefix;
    private int serialNumber;

    /**
     * 5 * 1024 * 1024 = 5,242,880. Sizes are counted as the character lengths measured before
     * writing, not bytes on disk.
     */
    private int fileSizeLimit = 5 * 1024 * 1024;
    private long fileSize = 0;

    /**
     * Shared across calls and emptied after each write or failed write, so no entry inherits
     * leftover text.
     */
    StringBuffer traceBuffer = new StringBuffer( 1024 );

    /**
     * Calendar and SimpleDateFormat are not thread-safe; the synchronized public methods are what
     * guard them.
     */
    private Calendar cal = GregorianCalendar.getInstance();
    /**
     * '#' takes the place of ':' because colons are not allowed in Windows file names.
     */
    private SimpleDateFormat format = new SimpleDateFormat( 
            "yyyy-MM-dd_HH#mm#ss" );

    @Override
    public synchronized void trace( int level, String className,
        String methodName, String message )
    {
        // enableDebug false silences every level; otherwise the level filter applies.
        if ( !enableDebug || level < traceLevel )
        {
            return;
        }
        printPrefix( traceBuffer );
        traceBuffer.append( '|' );
        traceBuffer.append( getLevelInfo( level ) );
        traceBuffer.append( '|' );
        // Null parts become a single space, so the entry always has five '|'-separated fields.
        traceBuffer.append( className == null ? " " : className );
        traceBuffer.append( '|' );
        traceBuffer.append( methodName == null ? " " : methodName );
        traceBuffer.append( '|' );
        traceBuffer.append( message == null ? " " : message );
        try
        {
            printLogUseTraceBuffer();
        }
        catch ( IOException e )
        {
            // The buffer is cleared on failure, because the write step that normally clears it did
            // not finish.
            traceBuffer.delete( 0, traceBuffer.length() );
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void trace( Throwable throwable )
    {
        // ERROR_LEVEL is the highest level setTraceLevel accepts, so only enableDebug can suppress
        // this.
        if ( !enableDebug || ERROR_LEVEL < traceLevel )
        {
            return;
        }
        // Writes the message as an ERROR entry first, then the raw stack trace; a null message
        // prints as a blank field.
        traceError( throwable.getMessage() );
        try
        {
            printLogUseStackTrace( throwable );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void traceDebug( String message )
    {
        // Single-space class and method names make those fields look empty.
        trace( DEBUG_LEVEL, " ", " ", message );
    }

    @Override
    public synchronized void traceError( String message )
    {
        trace( ERROR_LEVEL, " ", " ", message );
    }

    @Override
    public synchronized void traceInfo( String message )
    {
        trace( INFO_LEVEL, " ", " ", message );
    }

    @Override
    public synchronized void traceWarning( String message )
    {
        trace( WARNING_LEVEL, " ", " ", message );
    }

    /**
     * Calendar months are zero-based, hence the + 1. Fields are unpadded, so a time of 9:05:03
     * prints as 9:5:3.
     */
    private void printPrefix( StringBuffer sb )
    {
        sb.append( '[' );
        sb.append( Thread.currentThread().getName() );
        sb.append( ']' );
        cal.setTimeInMillis( System.currentTimeMillis() );
        sb.append( cal.get( Calendar.MONTH ) + 1 );
        sb.append( '-' );
        sb.append( cal.get( Calendar.DAY_OF_MONTH ) );
        sb.append( '-' );
        sb.append( cal.get( Calendar.YEAR ) );
        sb.append( ' ' );
        sb.append( cal.get( Calendar.HOUR_OF_DAY ) );
        sb.append( ':' );
        sb.append( cal.get( Calendar.MINUTE ) );
        sb.append( ':' );
        sb.append( cal.get( Calendar.SECOND ) );
    }

    /**
     * DEBUG and INFO map to a single space, so only WARNING and ERROR entries show a level name.
     */
    private static String getLevelInfo( int level )
    {
        String info = " ";
        switch ( level )
        {
            case WARNING_LEVEL:
                info = "WARNING";
                break;
            case ERROR_LEVEL:
                info = "ERROR";
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * A first call in a given second yields prefix+stamp+".txt", remembers that base and resets
     * serialNumber to 0. Another rollover in the same second matches the remembered base and
     * yields "_1", then "_2", and so on. FileWriter replaces an existing file, so these suffixes
     * keep names from repeating.
     */
    private String getLogFileName()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( directory.getAbsoluteFile() );
        sb.append( "/" );
        sb.append( filePrefix );
        sb.append( format.format( new Date() ) );
        if ( sb.toString().equals( currentFilePrefix ) )
        {
            serialNumber++;
            sb.append( '_' );
            sb.append( serialNumber );
        }
        else
        {
            currentFilePrefix = sb.toString();
            serialNumber = 0;
        }
        sb.append( ".txt" );
        return sb.toString();
    }

    /**
     * Creates missing directories. If creation fails, it traces and throws
     * IllegalArgumentException and keeps the old directory. The new directory applies only to
     * files opened after the next rollover.
     */
    public synchronized void setLogFileDirectory( String directory )
    {
        File file = new File( directory );
        if ( !file.exists() )
        {
            if ( !file.mkdirs() )
            {
                RuntimeException e = new IllegalArgumentException(
                    "directory is inValid" );
                DebugTracer.trace( e );
                throw e;
            }
        }
        this.directory = file;
    }

    /**
     * In screen mode the writer is standard output, so there is no size tracking or rollover.
     */
    private void printLogUseTraceBuffer() throws IOException
    {
        if ( !screenMode )
        {
            checkFileSize( traceBuffer.length() );
        }
        currentWriter.println( traceBuffer );
        traceBuffer.delete( 0, traceBuffer.length() );
        if ( autoFlush )
        {
            currentWriter.flush();
        }
    }

    /**
     * The stack trace is rendered into memory first so its length is known for the size check
     * before anything is written.
     */
    private void printLogUseStackTrace( Throwable throwable ) throws IOException
    {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace( new PrintWriter( stackTrace ) );
        if ( !screenMode )
        {
            checkFileSize( stackTrace.getBuffer().length() );
        }
        currentWriter.print( stackTrace );
        if ( autoFlush )
        {
            currentWriter.flush();
        }
    }

    /**
     * For example, fileSize 5,242,800 plus len 100 exceeds 5,242,880, so a new file opens and
     * fileSize becomes 100. An entry larger than the limit still goes into its own file.
     */
    private void checkFileSize( int len ) throws IOException
    {
        if ( currentWriter == null || fileSize + len > fileSizeLimit )
        {
            closeOutputWriter();
            currentWriter = new PrintWriter(
                    new FileWriter( getLogFileName() ) );
            fileSize = len;
        }
        else
        {
            fileSize += len;
        }
    }

    public synchronized boolean isEnableDebug()
    {
        return enableDebug;
    }

    public synchronized boolean isScreenMode()
    {
        return screenMode;
    }

    public synchronized void setEnableDebug( boolean enableDebug )
    {
        this.enableDebug = enableDebug;
    }

    /**
     * The writer is closed only when leaving file mode; a standard output writer is just replaced,
     * because closing it would close System.out. Setting the writer to null makes the next
     * file-mode write open a new file.
     */
    public synchronized void setScreenMode( boolean screenMode )
    {
        if ( !this.screenMode )
        {
            closeOutputWriter();
        }
        if ( screenMode )
        {
            currentWriter = new PrintWriter( System.out, true );
        }
        else
        {
            currentWriter = null;
        }
        this.screenMode = screenMode;
    }

    /**
     * Nulling the writer lets checkFileSize open a fresh file on the next file-mode write.
     */
    public synchronized void closeOutputWriter()
    {
        if ( currentWriter != null )
        {
            currentWriter.flush();
            currentWriter.close();
            currentWriter = null;
        }
    }

    public synchronized int getTraceLevel()
    {
        return traceLevel;
    }

    /**
     * Only the four level constants are accepted; any other value is traced, then thrown, and the
     * previous level is kept.
     */
    public synchronized void setTraceLevel( int traceLevel )
    {
        switch ( traceLevel )
        {
            case DEBUG_LEVEL:
            case INFO_LEVEL:
            case WARNING_LEVEL:
            case ERROR_LEVEL:
                this.traceLevel = traceLevel;
                break;
            default:
                RuntimeException e = new IllegalArgumentException(
                    "traceLevel is inValid" );
                DebugTracer.trace( e );
                throw e;
        }
    }

    public synchronized boolean isAutoFlush()
    {
        return autoFlush;
    }

    /**
     * When false, entries can stay in the writer's buffer until closeOutputWriter flushes it.
     */
    public synchronized void setAutoFlush( boolean autoFlush )
    {
        this.autoFlush = autoFlush;
    }

}
