package com.tallezo.mapleta.gateway.system;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server-wide settings: the folders of the web application, the classes, dates and times.
 */
public class SystemConf {

    private static Log log = LogFactory.getLog(SystemConf.class);

    /** The modules folder of the web application (set by server.Server at start-up). */
    public static File MODULES = new File("src/main/webapp/modules");

    /** The html folder of the web application (set by server.Server at start-up). */
    public static File HTML = new File("src/main/webapp/html");

    private static final Map<Long, ClassConf> classes = new ConcurrentHashMap<Long, ClassConf>();

    public static ClassConf getClassConf(ClassDTO dto) {
        if (dto == null) {
            return null;
        }
        ClassConf cc = classes.get(dto.getCid());
        if (cc == null) {
            cc = new ClassConf(dto);
            classes.put(dto.getCid(), cc);
        }
        return cc;
    }

    public static ClassConf getClassConf(String className) {
        try {
            return getClassConf(ServiceFactory.classesService().findClassByName(className));
        } catch (Exception e) {
            log.error("Cannot load class " + className, e);
            return null;
        }
    }

    public static String getTime(Date date) {
        DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT, Constants.getAppResourceLocale());
        f.setTimeZone(getTimeZone());
        return f.format(date);
    }

    public static String getDate(Date date) {
        DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM, Constants.getAppResourceLocale());
        f.setTimeZone(getTimeZone());
        return f.format(date);
    }

    public static TimeZone getTimeZone() {
        String zone = Constants.getProperty("timeZone");
        return zone == null || zone.trim().length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(zone.trim());
    }

    /** Lifetime in ms of the objects that question pages store with Server.persist (the session timeout). */
    public static long getTestPersist() {
        return 1800000;
    }
}
