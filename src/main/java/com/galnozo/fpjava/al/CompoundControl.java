/*
 * Splits a field's edit mask into an ordered mix of literal text and input parts, then renders
 * those parts as separate form controls. The constructor scans the mask once: runs of 'A' become
 * character parts, runs of 'N' become digit-entry parts, and any other characters become literal
 * strings. Each input part is stored both in rendering, in mask order, and in parts, so render can
 * pair the k-th input in rendering with parts.getfield(k).
 */
package com.galnozo.fpjava.al;

class CompoundControl {
    String fieldName;
    fieldinfo info;
    fieldlist parts;
    boolean updated;
    Object[] rendering;
    FormProcessor form;
    int fldcnt = 0;
    String[][] validVals;
    String[][] validValDescs;

    CompoundControl(String fldname,fieldinfo fi,FormProcessor frm) {
	form=frm;
	parts=new fieldlist();
	rendering=new Object[0];
	info=fi;
	validVals=fi.getValidValuesMulti();
	validValDescs=fi.getValidValueDescriptionsMulti();
	fieldName=fldname;
	// fldtype records which kind of run is open, and a change of kind closes that run first; for
	// example, mask "NNN-AA" yields a 3-digit part, the string "-", and then a 2-character part.
	char[] mask = fi.getEditMask().toCharArray();
	// 0=undetermined
	// 1=str
	// 2=clstr
	// 3=nmstr
	int fldtype=0,fldlen=0,i;
	StringBuffer sb=null;
	for(i=0;i<mask.length;i++) {
	    switch(mask[i]) {
	      case 'A':
		switch(fldtype) {
		  case 0:
		    fldtype=2;
		    fldlen=1;
		    break;
		  case 1:
		    addString(sb.toString());
		    fldtype=2;
		    fldlen=1;
		    break;
		  case 2:
		    fldlen++;
		    break;
		  case 3:
		    addnum(fldlen);
		    fldtype=2;
		    fldlen=1;
		    break;
		}
		break;
	      case 'N':
		switch(fldtype) {
		  case 0:
		    fldtype=3;
		    fldlen=1;
		    break;
		  case 1:
		    addString(sb.toString());
		    fldtype=3;
		    fldlen=1;
		    break;
		  case 2:
		    addchar(fldlen);
		    fldtype=3;
		    fldlen=1;
		    break;
		  case 3:
		    fldlen++;
		}
		break;
	      default:
		switch(fldtype) {
		  case 0:
		    fldtype=1;
		    sb=new StringBuffer();
		    sb.append(mask[i]);
		    break;
		  case 1:
		    sb.append(mask[i]);
		    break;
		  case 2:
		    addchar(fldlen);
		    sb=new StringBuffer();
		    sb.append(mask[i]);
		    fldtype=1;
		    break;
		  case 3:
		    addnum(fldlen);
		    sb=new StringBuffer();
		    sb.append(mask[i]);
		    fldtype=1;
		    break;
		
		}
	    }
	}
	// match the caboose
	switch(fldtype) {
	  case 1:
	    addString(sb.toString());
	    break;
	  case 2:
	    addchar(fldlen);
	    break;
	  case 3:
	    addnum(fldlen);
	    break;
	}
	// Each part inherits the whole control's form-insert setting, so all its controls render
	// alike.
	for(i=0;i<rendering.length;i++) 
	    if(rendering[i] instanceof field) {
		field fld=(field)rendering[i];
		fld.getfieldinfo().setHttpFormInsert(info.getHttpFormInsert());
	    }
    }
    
    void addString(String addst) {
	Object[] newRendering=new Object[rendering.length+1];
	for(int i=0;i<rendering.length;i++)
	  newRendering[i]=rendering[i];
	newRendering[rendering.length]=addst;
	rendering = newRendering;
    }

    void addchar(int len) {
	Object[] newRendering=new Object[rendering.length+1];
	for(int i=0;i<rendering.length;i++)
	  newRendering[i]=rendering[i];
	fstring part=new fstring(len);

	// The row is picked by fldcnt, which counts input parts of both kinds, so row k of the multi
	// arrays belongs to the k-th input part in mask order.
	if(validVals!=null)
	    part.getfieldinfo().setValidValues(validVals[fldcnt]);
	if(validValDescs!=null)
	    part.getfieldinfo().setValidValueDescriptions(validValDescs[fldcnt]);
	if(info.getmaskentry())
	    part.getfieldinfo().setmaskentry(true);
	if(info.isAutoTab())
	    part.getfieldinfo().setAutoTab(true);
	if(info.getclearonentry())
	    part.getfieldinfo().setclearonentry(true);


	parts.append(part);
	newRendering[rendering.length]=part;
	rendering = newRendering;
	fldcnt++;
    }
    
    void addnum(int len) {
	Object[] newRendering=new Object[rendering.length+1];
	for(int i=0;i<rendering.length;i++)
	  newRendering[i]=rendering[i];
	fstring part=new fstring(len);
	// Unlike addchar, this sets digit entry and passes on only auto-tab from the parent, not mask
	// entry or clear-on-entry.
	part.getfieldinfo().setdigitentry(true);
	if(validVals!=null)
	    part.getfieldinfo().setValidValues(validVals[fldcnt]);
	if(validValDescs!=null)
	    part.getfieldinfo().setValidValueDescriptions(validValDescs[fldcnt]);
	if(info.isAutoTab())
	    part.getfieldinfo().setAutoTab(true);
	parts.append(part);
	newRendering[rendering.length]=part;
	rendering=newRendering;
	fldcnt++;
    }
    
    void setValue(String val) {
	parts.load(val);
    }


    String render() {
	StringBuffer sb = new StringBuffer();
	int pptr=0;
	for(int i=0;i<rendering.length;i++) {
	    if(rendering[i] instanceof String)
	      sb.append((String)rendering[i]);
	    else {
		// pptr counts only input parts, so "NNN-AA" on field f gives controls named
		// __compound__0_xxx_f and __compound__1_xxx_f.
		sb.append(form.makeControl("__compound__"+pptr+"_xxx_"+fieldName,
					    parts.getfield(pptr).getfieldinfo(),
					   parts.getfield(pptr).toString(),
					   parts.getfield(pptr).toString()));
		pptr++;
	    }
	}
	return sb.toString();
    }
	
}
