#!/usr/bin/env python3
"""Stand-in for the app's web service (the real one can't be had here).

Listens over TLS on 127.0.0.1:443 (or the port given as the first argument), with the certificate of
stubs/tls/, and answers the JSON requests of the app's tasks at users/login.php, offer/offer.php and
users/invite.php by their "method", from the state that it keeps in memory: members, offers, dated
credits, invitations and payouts.
A reply holds "resp" when the request was done, or "msg" when it was refused.
A GET of media/offer_image/<name> serves the placeholder image (stubs/offer_image/) of an offer or the banner,
over TLS and over plain http on 127.0.0.1:80, which the app asks for them by.
"""
import datetime
import json
import os
import random
import ssl
import string
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MIN_PAYOUT = 5000
BONUS_OFFERS = 10      # offers a member claims to earn the self bonus
SELF_BONUS = 1000
SPONSOR_BALANCE = 1000  # the balance at which the member's sponsor earns its bonus
SPONSOR_BONUS = 500
VIDEO_PRICE = 50
BANNER_IMAGE = 'banner.png'
IMAGE_FOLDER = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'offer_image')
CERTIFICATE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'tls', 'server.pem')

OFFERS = [dict(id=str(i), type='app', name='App %d' % i, image='offer%d.png' % i, description='Install App %d and open it' % i,
               price=str(100 + 50 * (i % 5)), url='https://play.google.com/store/apps/details?id=com.example.app%d' % i,
               app_id='com.example.app%d' % i) for i in range(1, 13)]

members = {}       # id -> member
credits = []       # dict(member, amount, kind ('own' or 'invite'), date)
invitations = []   # dict(member, email, date)
payouts = []       # dict(member, amount, paypal_email, date)
lock = threading.Lock()


class Refused(Exception):
    pass


def today():
    return datetime.date.today()


def random_text(length, alphabet=string.ascii_uppercase + string.digits):
    return ''.join(random.choice(alphabet) for _ in range(length))


def earnings(member, since=None):
    mine = [c for c in credits if c['member'] == member['id'] and (since is None or c['date'] >= since)]
    return (sum(c['amount'] for c in mine if c['kind'] == 'invite'),
            sum(c['amount'] for c in mine if c['kind'] == 'own'))


def paid(member):
    return sum(p['amount'] for p in payouts if p['member'] == member['id'])


def balance(member):
    return sum(earnings(member)) - paid(member)


def earn_money(member):
    invited, own = earnings(member)
    return dict(invited_earn=invited, shareoffers_earn=own, paidpoints=paid(member), totalcount=len(member['claimed']))


def credit(member, amount, kind='own'):
    credits.append(dict(member=member['id'], amount=amount, kind=kind, date=today()))


def member_reply(member):
    reply = {k: member[k] for k in ('id', 'username', 'email', 'paypal_email', 'photo', 'phone', 'code')}
    reply.update(offer=OFFERS, earn_money=earn_money(member))
    return reply


def by_email(email):
    return next((m for m in members.values() if m['email'].lower() == (email or '').lower()), None)


def new_member(request, username, password, photo='', sponsor=None):
    code = random_text(6)
    while any(m['code'] == code for m in members.values()):
        code = random_text(6)
    member = dict(id=str(len(members) + 1), username=username, email=request['email'], password=password,
                  phone=request.get('phone', ''), paypal_email='', photo=photo or '', code=code, sponsor=sponsor,
                  device_token=request.get('device_token', ''), claimed=set(), self_bonus=False, sponsor_bonus=False)
    members[member['id']] = member
    return member


def register(request):
    if not all(request.get(k) for k in ('username', 'email', 'password')):
        raise Refused('Please fill required details')
    if by_email(request['email']):
        raise Refused('This email is already registered')
    sponsor = None
    if request.get('invitation_code'):
        sponsor = next((m for m in members.values() if m['code'] == request['invitation_code']), None)
        if sponsor is None:
            raise Refused('Invalid invitation code')
    return member_reply(new_member(request, request['username'], request['password'],
                                   sponsor=sponsor and sponsor['id']))


def login(request):
    member = by_email(request.get('email'))
    if member is None or member['password'] != request.get('password'):
        raise Refused('Invalid email or password')
    member['device_token'] = request.get('device_token', member['device_token'])
    return member_reply(member)


def social_login(photo_key):
    def handle(request):
        if not request.get('email'):
            raise Refused('No email from the sign-in')
        member = by_email(request['email'])
        if member is None:
            member = new_member(request, request.get('first_name') or request['email'], random_text(12),
                                photo=request.get(photo_key))
        return member_reply(member)
    return handle


def forgot(request):
    member = by_email(request.get('email'))
    if member is None:
        raise Refused('This email is not registered')
    member['password'] = random_text(8, string.ascii_letters + string.digits)
    print('new password for %s: %s' % (member['email'], member['password']), flush=True)
    return dict(email=member['email'])


def profile_update(request, member):
    if member['password'] != request.get('oldpassword'):
        raise Refused('The old password is wrong')
    member['phone'] = request.get('phone', member['phone'])
    member['paypal_email'] = request.get('paypal_email', member['paypal_email'])
    if request.get('newpassword'):
        member['password'] = request['newpassword']
    return member_reply(member)


def device_token(request, member):
    member['device_token'] = request.get('device_token', '')
    return dict(id=member['id'])


def get_offers(request, member):
    return dict(offer=OFFERS, video_price=dict(price=VIDEO_PRICE), banner_image=dict(image=BANNER_IMAGE))


def claim_offer(request, member):
    offer = next((o for o in OFFERS if o['id'] == request.get('offer_id')), None)
    if offer is None:
        raise Refused('Unknown offer')
    if offer['id'] in member['claimed']:
        raise Refused('This offer was already claimed')
    member['claimed'].add(offer['id'])
    credit(member, int(offer['price']))
    return earn_money(member)


def update_credits(request, member):
    credit(member, VIDEO_PRICE)
    return earn_money(member)


def bonus_self(request, member):
    if member['self_bonus'] or len(member['claimed']) < BONUS_OFFERS:
        raise Refused('No bonus to credit')
    member['self_bonus'] = True
    credit(member, SELF_BONUS)
    return earn_money(member)


def bonus_sponsor(request, member):
    if member['sponsor_bonus'] or not member['sponsor'] or balance(member) < SPONSOR_BALANCE:
        raise Refused('No sponsor bonus to credit')
    member['sponsor_bonus'] = True
    credit(members[member['sponsor']], SPONSOR_BONUS, 'invite')
    return dict(sponsor=member['sponsor'], credited=SPONSOR_BONUS)


def earning_report(request, member):
    day = today()
    week = earnings(member, day - datetime.timedelta(days=6))
    month = earnings(member, day.replace(day=1))
    return dict(today_earn_money=dict(zip(('invited_earn', 'shareoffers_earn'), earnings(member, day))),
                week_earn_money=dict(invited_earn_week=week[0], shareoffers_earn_week=week[1]),
                month_earn_money=dict(invited_earn_week=month[0], shareoffers_earn_week=month[1]),
                Total_earn_money=dict(zip(('invited_earn', 'shareoffers_earn'), earnings(member))))


def payment(request, member):
    amount = balance(member)
    if amount < MIN_PAYOUT:
        raise Refused('The balance is under the minimum payout of R$ %d.00' % MIN_PAYOUT)
    if '@' not in request.get('paypal_email', ''):
        raise Refused('Please enter a valid PayPal email')
    payouts.append(dict(member=member['id'], amount=amount, paypal_email=request['paypal_email'], date=today()))
    return earn_money(member)


def history(request, member):
    return dict(history=[dict(amount=p['amount'], paypal_email=p['paypal_email'], date=p['date'].isoformat())
                         for p in payouts if p['member'] == member['id']])


def invite(request, member):
    if '@' not in request.get('email', ''):
        raise Refused('Please enter a valid email')
    invitations.append(dict(member=member['id'], email=request['email'], date=today()))
    return 'Invitation sent to ' + request['email']


def indicates_report(request, member):
    return dict(invited_earn=earnings(member)[0],
                totalInvited=len([i for i in invitations if i['member'] == member['id']]))


# Methods that take no member, then those of a logged-in member (its "user_id").
ROUTES = {
    'users/login.php': dict(register=register, login=login, google_login=social_login('google_imageLink'),
                            facebook_login=social_login('facebook_imageLink'), forgot=forgot),
    'offer/offer.php': {},
    'users/invite.php': {},
}
MEMBER_ROUTES = {
    'users/login.php': dict(profile_update=profile_update, device_token=device_token),
    'offer/offer.php': dict(get_offers=get_offers, claim_offer=claim_offer, update_credits=update_credits,
                            bonus_self=bonus_self, bonus_sponsor=bonus_sponsor, earning_report=earning_report,
                            payment=payment, history=history),
    'users/invite.php': dict(invite=invite, indicates_report=indicates_report),
}


def answer(path, request):
    service = next((s for s in ROUTES if path.endswith('/' + s)), None)
    method = request.get('method')
    if service is None:
        raise Refused('Unknown service')
    if method in ROUTES[service]:
        return ROUTES[service][method](request)
    if method not in MEMBER_ROUTES[service]:
        raise Refused('Unknown method')
    member = members.get(str(request.get('user_id')))
    if member is None:
        raise Refused('Unknown member')
    return MEMBER_ROUTES[service][method](request, member)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        folder, _, name = self.path.rpartition('/')
        if folder != '/media/offer_image' or name not in [o['image'] for o in OFFERS] + [BANNER_IMAGE]:
            self.send_error(404)
            return
        with open(os.path.join(IMAGE_FOLDER, name), 'rb') as image:
            self.send(image.read(), 'image/png')

    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
            with lock:
                result = answer(self.path, request)
            reply = dict(msg=result) if isinstance(result, str) else dict(resp=result)
        except (Refused, ValueError) as e:
            reply = dict(msg=str(e))
        self.send(json.dumps(reply).encode(), 'application/json')

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class ImageHandler(Handler):
    """Plain http serves the images alone: the web service answers over TLS only."""
    def do_POST(self):
        self.send_error(403)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(CERTIFICATE)
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('127.0.0.1', 80), ImageHandler).serve_forever()
