/*
 * Empty request wrapper for mailComponentList, which takes no arguments; only the name and
 * namespace of its root element identify the call.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "mailComponentList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailComponentList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailComponentList { }
