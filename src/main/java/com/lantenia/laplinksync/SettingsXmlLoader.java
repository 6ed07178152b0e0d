/*
 * Parses one result file into the shared mResultItemsList on its own thread. It then counts the
 * file off mAckCounter and meets mGateBarrier, where FileQueueWorker waits. The worker posts
 * showResultsTask once mAckCounter reaches zero, so every queued file must pass through the
 * finally block.
 */
package com.lantenia.laplinksync;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class SettingsXmlLoader implements Runnable {
    
    private String filePath;
    final SyncActivity activity;
    
    public SettingsXmlLoader(SyncActivity activity_arg, String xmlPath) {
        activity = activity_arg;
        this.filePath = xmlPath;
    }
    
    @Override
    public void run() {
        // The display mode is switched before parsing, so it is set even when the file cannot be
        // opened or parsed.
        SyncActivity.mResultItemsList.displayMode = 1;
        try (FileInputStream in = new FileInputStream (this.filePath))
        {
            XmlPullParserFactory pullParserFactory;
            XmlPullParser parser;
            
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();
            parser.setInput (in, "UTF-8");
            
            XmlListParser.parseResults (parser, SyncActivity.mResultItemsList, true, true);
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
            // The decrement and the barrier wait also run after the failure returns. Skipping them
            // would leave mAckCounter above zero and the worker blocked.
            SyncActivity.mAckCounter.decrementAndGet();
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
