package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of a client's purchase.
 */
public class SaleItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer saleId;
	private Date saleDateTime;
	private String description;
	private Double price;
	private Double amountPaid;
	private Integer quantity;
	private String locationName;

	public Integer getSaleId() { return saleId; }
	public void setSaleId(Integer saleId) { this.saleId = saleId; }
	public Date getSaleDateTime() { return saleDateTime; }
	public void setSaleDateTime(Date saleDateTime) { this.saleDateTime = saleDateTime; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Double getAmountPaid() { return amountPaid; }
	public void setAmountPaid(Double amountPaid) { this.amountPaid = amountPaid; }
	public Integer getQuantity() { return quantity; }
	public void setQuantity(Integer quantity) { this.quantity = quantity; }
	public String getLocationName() { return locationName; }
	public void setLocationName(String locationName) { this.locationName = locationName; }
}
