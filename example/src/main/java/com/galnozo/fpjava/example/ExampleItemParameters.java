package com.galnozo.fpjava.example;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.fpException;

/**
 * The example's table page with the session's default parameter store and job store on its add
 * form (page exampleitemparms.htm), which then links to saving/loading its values (Load / Save)
 * and to web jobs (Schedule).
 */
public class ExampleItemParameters extends ExampleItemMaintenance {

	public ExampleItemParameters(ALsession sess) throws Exception {
		super(sess);
		setAddHtmlPage("exampleitemparms.htm");
	}

	protected void initAddForm(String[] pnams, String[][] pvals) throws fpException {
		super.initAddForm(pnams, pvals);
		addForm.setParameterStore(session.getDefaultParameterStore(), "item");
		addForm.setJobStore(session.getDefaultJobStore());
	}
}
