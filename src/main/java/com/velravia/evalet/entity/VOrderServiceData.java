/*
 * Wraps one nested OrderBean, which carries a valet id and name plus a vpark id, name and address.
 * The outer class only holds that reference, which stays null until setOrder is called.
 */
package com.velravia.evalet.entity;

public class VOrderServiceData {


    private OrderBean order;


    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    /**
     * Being static, it holds no reference to an outer instance and can be built on its own with
     * new VOrderServiceData.OrderBean(). Both ids are ints that start at 0, so an unset id reads
     * the same as an id of 0. Its name and address strings start null.
     */
    public static class OrderBean {
        private int valetid;
        private String valetName;
        private int vparkid;
        private String vparkName;
        private String vparkAddress;

        public int getValetid() {
            return valetid;
        }

        public void setValetid(int valetid) {
            this.valetid = valetid;
        }

        public String getValetName() {
            return valetName;
        }

        public void setValetName(String valetName) {
            this.valetName = valetName;
        }

        public int getVparkid() {
            return vparkid;
        }

        public void setVparkid(int vparkid) {
            this.vparkid = vparkid;
        }

        public String getVparkName() {
            return vparkName;
        }

        public void setVparkName(String vparkName) {
            this.vparkName = vparkName;
        }

        public String getVparkAddress() {
            return vparkAddress;
        }

        public void setVparkAddress(String vparkAddress) {
            this.vparkAddress = vparkAddress;
        }
    }
}
