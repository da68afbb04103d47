package com.brivatia.sunlogin.bean;

import java.util.List;

/**
 * Remote-control blacklist from the server: blocked user accounts and blocked client ids. A list is
 * null when the answer left it out.
 */
public class RemoteBlackBean {
    private List<String> users;
    private List<String> clients;

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getClients() {
        return clients;
    }

    public void setClients(List<String> clients) {
        this.clients = clients;
    }

    @Override
    public String toString() {
        return "RemoteBlackBean{users=" + users + ", clients=" + clients + '}';
    }
}
