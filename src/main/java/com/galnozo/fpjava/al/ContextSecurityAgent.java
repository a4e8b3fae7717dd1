package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

/**
 * This interface is used by  ALsession to allow a security agent object to 
 * be plugged into the session via a Context Model object for any given command.
 * Any command about to be executed by a SessionEngine can be screened through
 * this interface for custom security management.
 * @see ALsession
 * @see SessionEngine
 * @see ContextModel
 */
public interface ContextSecurityAgent
{
    /**
     * checks whether the current command may be executed.
     * @param connectionName name of the connection.
     * @param errorMessageName name of the error message.
     * @param contextModelName name of the context model.
     * @param varNames names of the request variables.
     * @param varValues values of the request variables.
     * @return boolean false if the command cannot be executed.
     * @exception fpException if a session exception occurs
     */
    public boolean checkCurrentContext(String connectionName, String errorMessageName,  String contextModelName, String[] varNames, String[][] varValues) throws fpException;

}
