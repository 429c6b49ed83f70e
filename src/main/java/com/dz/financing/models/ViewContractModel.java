package com.dz.financing.models;

/**
 * Description :合同模型类
 */

public class ViewContractModel {
}
