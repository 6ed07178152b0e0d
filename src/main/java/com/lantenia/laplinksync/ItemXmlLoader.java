package com.lantenia.laplinksync;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses one preview file into mDisplayItemsList on its own thread, then meets mGateBarrier.
 */
class ItemXmlLoader implements Runnable {

    private String filePath;
    final SyncActivity activity;
    
    public ItemXmlLoader(SyncActivity activity_arg, String xmlPath) {
        activity = activity_arg;
        this.filePath = xmlPath;
    }
    
    @Override
    public void run() {

        try (FileInputStream in = new FileInputStream (this.filePath))
        {
            XmlPullParserFactory pullParserFactory;
            XmlPullParser parser;
            
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();
            parser.setInput(in, "UTF-8");
            
            XmlListParser.parsePreview (parser, BaseActivity.mDisplayItemsList, true, true);
        }
        catch (XmlPullParserException e) 
        {
            return;
        }
        catch (IOException e) 
        {
            return;
        }
        finally
        {
            // The finally block also runs after the failure returns, so syncJobTotal always drops
            // and the waiting worker is released.
            SyncActivity.syncJobTotal.decrementAndGet();
            try
            {
                activity.mGateBarrier.await ();
            }
            catch (BrokenBarrierException|InterruptedException be)
            {
            }
        }
    }
}
