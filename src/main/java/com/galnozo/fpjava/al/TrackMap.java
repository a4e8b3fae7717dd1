/*
 * Assigns short numeric ids to distinct request URLs and builds a dotted trail of those ids.
 * getTrack reads the incoming trax parameter and appends the id of the current request's node.
 * getTrackNode turns the parameters into a canonical key with buildUrl and looks it up in urlMap;
 * on first sight it registers a new TrackNode in both maps.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Arrays;
import java.util.HashMap;

public class TrackMap
{
    HashMap trackPoints = new HashMap();
    HashMap urlMap = new HashMap();
    /**
     * Holds the last id handed out; it is incremented before use, so the first id is 1.
     */
    int nextPoint = 0;

    public TrackMap()
    {
    }

    public TrackNode getTrackNode(String id)
    {
        return (TrackNode)trackPoints.get(id);
    }
    
    public String getTrack(String[] pnams, String[][] pvals, String desc, String data)
    {
        /* Make sure data is at least an empty string */
        if(data == null) data = "";
        
        /* get old 'trax' url param */
        String oldTrax = ALServletHandlerObj.getParmVal("trax", pnams, pvals);
        if(oldTrax == null)
        {
            oldTrax = "";
        }
        else
        {
            oldTrax = oldTrax + ".";
        }
        
        /* create track for current request and tack it onto old trax */
        TrackNode cpos = getTrackNode(pnams, pvals, desc, data);        
        // With a trax of "001.004" and a new id of "007", the result is "001.004.007".
        oldTrax = oldTrax + cpos.getId();
        
        return(oldTrax);
    }
    
    public TrackNode getTrackNode(String[] pnams, String[][] pvals, String desc, String data)
    {
        String URL = buildUrl(pnams, pvals);
        String id = (String) urlMap.get(URL);
        // A repeated URL returns the stored node, and desc and data from later calls are ignored.
        if(id != null)
        {
            return(getTrackNode(id));
        }
        
        TrackNode ntn = new TrackNode(URL,desc,data);
        nextPoint++;
        id = fpnumberformat.toString(nextPoint, 3).replace(' ', '0');
        urlMap.put(URL, id);
        trackPoints.put(id, ntn);
        ntn.setId(id);
        return(ntn);
    }
    
    private String buildUrl(String[] pnams, String[][] pvals) 
    {
        param[] params = new param[pnams.length];
        
        for (int i=0;i<pnams.length;i++) 
        {
            params[i] = new param(pnams[i],pvals[i]);
        }
        // Sorting makes the same parameters in any order produce the same key.
        Arrays.sort(params);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<params.length;i++) 
        {
            for(int j=0;j<params[i].pval.length;j++) {
                // Each value of a multi-valued parameter emits its own pair, so a=[1,2] gives
                // a=1&a=2.
                if((i !=0) || (j!=0)) sb.append("&");
                sb.append(  params[i].pnam + "="+params[i].pval[j]);
            }
        }
        
        return(sb.toString());        
    }
}
