/*
 * Describes one IP pool item. It holds an address range (start and end bytes plus a prefix
 * length), its validity dates, network settings (router, mask, DNS), flags that reserve the first
 * or last address, and free config and comment text. toString renders the range in one of two
 * forms chosen by address length, and getGuiTitle reuses it. IpResourceNet caps its subnet mask by
 * prefixLength when that value is positive. The Builder fills one instance and detaches it on
 * build().
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Date;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpNet;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;

public class IpResource extends Id implements GuiTitlable {
	private int categoryId;		// категоря элемента пула
	/**
	 * Both arrays are stored by reference. A 16-byte addressFrom makes toString use the network
	 * form; any other length uses the start-end form.
	 */
	private byte[] addressFrom;	// начальный ip или адрес сети
	private byte[] addressTo;	// конечный ip  или broadcast 
	private short prefixLength; // длина маски
	private Date dateFrom;		// дата включения	
	private Date dateTo;		// дата отключения
	private String router;		// роутер
	private String subnetMask;	// маска	
	private String dns;			// dns сервер
	/**
	 * Both reserve flags default to false and are only stored here.
	 */
	private boolean reserveStart = false;
	private boolean reserveEnd = false;

	private String config;		// целиком весь конфиг 
	private String comment;

	@XmlAttribute
	public int getCategoryId( ) {
		return categoryId;
	}

	public void setCategoryId( int categoryId ) {
		this.categoryId = categoryId;
	}
	
	@XmlAttribute
	public byte[] getAddressFrom( ) {
		return addressFrom;
	}

	public void setAddressFrom( byte[] addressFrom ) {
		this.addressFrom = addressFrom;
	}
	
	@XmlAttribute
	public byte[] getAddressTo( ) {
		return addressTo;
	}

	public void setAddressTo( byte[] addressTo ) {
		this.addressTo = addressTo;
	}
	
	@XmlAttribute
	public Date getDateFrom( ) {
		return dateFrom;
	}

	public void setDateFrom( Date dateFrom ) {
		this.dateFrom = dateFrom;
	}	
	
	@XmlAttribute
	public Date getDateTo( ) {
		return dateTo;
	}

	public void setDateTo( Date dateTo ) {
		this.dateTo = dateTo;
	}	
	
	@XmlAttribute
	public String getRouter( ) {
		return router;
	}

	public void setRouter( String router ) {
		this.router = router;
	}
	
	@XmlAttribute
	public String getSubnetMask( ) {
		return subnetMask;
	}

	public void setSubnetMask( String subnetMask ) {
		this.subnetMask = subnetMask;
	}	
	
	@XmlAttribute
	public String getDns( ) {
		return dns;
	}

	public void setDns( String dns ) {
		this.dns = dns;
	}
	
	@XmlAttribute
	public boolean isReserveStart() {
		return reserveStart;
	}
	
	@XmlAttribute
	public boolean isReserveEnd() {
		return reserveEnd;
	}
	
	public void setReserveStart( boolean reserveStart ) {
		this.reserveStart = reserveStart;
	}
	
	public void setReserveEnd( boolean reserveEnd ) {
		this.reserveEnd = reserveEnd;
	}
	
	public String getConfig( ) {
		return config;
	}
	
	public void setConfig( String config ) {
		this.config = config;
	}

	/**
	 * comment is written as an XML element rather than an attribute; getConfig carries no XML
	 * annotation at all.
	 */
	@XmlElement
	public String getComment( ) {
		return comment;
	}

    public void setComment( String comment ) {
		this.comment = comment;
	}
	
	@Override
	public String toString( ) {
		// addressFrom must be set, or toString and getGuiTitle throw NullPointerException. With 16
		// bytes, the output is the IpNet RFC string of the pair followed by " (id)". Otherwise it
		// is "<from>-<to> (id)".
		if( addressFrom.length == 16 ) {
			return IpNet.toRFCString( addressFrom, addressTo ) + " (" + id +")";
		} else {
			return IpAddress.toString( addressFrom ) + "-" + IpAddress.toString( addressTo ) + " (" + id + ")";
		}
	}

	@Override
	@XmlTransient
	public String getGuiTitle( ) {
		// Marked @XmlTransient because the title is derived from the address fields and id.
		return toString( );
	}
	
	/**
	 * When positive, this value is the largest mask IpResourceNet.newIpResourceNetList will use
	 * for this resource.
	 */
	@XmlAttribute
	public short getPrefixLength( ) {
		return prefixLength;
	}

	public void setPrefixLength( short prefixLength ) {
		this.prefixLength = prefixLength;
	}

	public static Builder builder( ) {
		return new Builder( );
	}
	
	public static class Builder {
		private IpResource ipResource = null;
		
		private Builder( ) {
			ipResource = new IpResource( );
		}

		public Builder setId( int id ) {
			// Writes the id field inherited from Id directly, since IpResource has no setId of its
			// own.
			ipResource.id = id;
			return this;
		}

		public Builder setCategoryId( int categoryId ) {
			ipResource.categoryId = categoryId;
			return this;
		}

		public Builder setAddressFrom( byte[] addressFrom ) {
			ipResource.addressFrom = addressFrom;
			return this;
		}

		public Builder setAddressTo( byte[] addressTo ) {
			ipResource.addressTo = addressTo;
			return this;
		}

		public Builder setPrefixLength( short prefixLength ) {
			ipResource.prefixLength = prefixLength;
			return this;
		}

		public Builder setDateFrom( Date dateFrom ) {
			ipResource.dateFrom = dateFrom;
			return this;
		}

		public Builder setDateTo( Date dateTo ) {
			ipResource.dateTo = dateTo;
			return this;
		}

		public Builder setRouter( String router ) {
			ipResource.router = router;
			return this;
		}

		public Builder setDns( String dns ) {
			ipResource.dns = dns;
			return this;
		}

		public Builder setSubnetMask( String subnetMask ) {
			ipResource.subnetMask = subnetMask;
			return this;
		}
		
		public Builder setConfig( String config ) {
			ipResource.config = config;
			return this;
		}

		public Builder setComment( String comment ) {
			ipResource.comment = comment;
			return this;
		}

		public Builder setReserveStart( boolean reserveStart ) {
			ipResource.reserveStart = reserveStart;
			return this;
		}
		
		public Builder setReserveEnd( boolean reserveEnd ) {
			ipResource.reserveEnd = reserveEnd;
			return this;
		}

		public IpResource build( ) {
			// The finally block runs after the return value is taken. The caller gets the instance
			// while the Builder drops it, so a second build() returns null and any setter after
			// build() throws NullPointerException.
			try {
				return ipResource;
			} finally {
				ipResource = null;
			}
		}
	}
}
