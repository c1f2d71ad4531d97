package com.adventnet.servicedesk.helpdesk.util;


public class NotificationUtil {
}
