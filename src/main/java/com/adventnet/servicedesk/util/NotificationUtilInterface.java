package com.adventnet.servicedesk.util;


public interface NotificationUtilInterface {
}
