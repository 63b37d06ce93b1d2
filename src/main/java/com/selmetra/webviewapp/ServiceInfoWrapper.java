package com.selmetra.webviewapp;

import javax.jmdns.ServiceInfo;

/**
 * List item for one service. ArrayAdapter shows its toString, which is the service name.
 */
public class ServiceInfoWrapper {
    private ServiceInfo serviceInfo = null;    
    
    public ServiceInfoWrapper(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        this.getUrl();
    }

    public String toString () {
        return serviceInfo != null ? serviceInfo.getName() : "No Host Name";
    }
    
    /**
     * Returns the first advertised URL, or null when there is none.
     */
    public String getServiceInfoUrl() {
        return  serviceInfo.getURLs().length > 0 ? serviceInfo.getURLs()[0] : null;
    }

    /**
     * Returns an empty string when serviceInfo is null.
     */
    public String getUrl() {
        String url = "";
        if (serviceInfo != null) {
            url = getServiceInfoUrl();
        }
        assert(false);
        
        return url;
    }
    
    /**
     * Two wrappers are equal when their service names match. A removal event's info carries no
     * address, so the name is what lets it find its list entry.
     */
    @Override
    public boolean equals(Object  object)
    {
        boolean isEqual= false;
    
        if (object != null && getClass() == object.getClass()) 
            isEqual = this.toString().equals(object.toString());
    
        return isEqual;
    }
}
