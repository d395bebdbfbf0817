/*
 * Holds one shared ContactsHelper, created when this class first loads.
 */
package com.baidu.superphone.voiceengine;

class ContactsHolder {
    static ContactsHelper contacts = new ContactsHelper();
    
    private ContactsHolder(){}
}
